/*
 * Shows a supplier list with search and a dialog for adding suppliers, driven by SupplierVM. The
 * screen reads loading, error and items from the view model's state flow, while the search text
 * comes from vm.query. Each keystroke hands the new text to onQuery and then calls reload. The add
 * dialog builds a SupplierReq and passes it to vm.create. The screen holds only one local flag,
 * which says whether the dialog is open, and the view model's completion callback clears it.
 */
package com.teldanix.docket.ui.supplier

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.data.api.Supplier
import com.teldanix.docket.data.api.SupplierReq
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.Tag
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

// 供应商管理：列表、搜索与新增。

@Composable
internal fun SupplierScreen(
    onBack: () -> Unit,
    vm: SupplierVM = viewModel(factory = SupplierVM.factory),
) {
    // Collection follows the lifecycle, so it pauses while the screen is below STARTED, and every
    // new state recomposes the screen.
    val st by vm.state.collectAsStateWithLifecycle()
    // This uses remember rather than rememberSaveable, so an open dialog is lost if the
    // composition is recreated.
    var showAdd by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        // The header's action only raises the flag, and the dialog itself is drawn after this
        // Column.
        GradientHeader("供应商管理", onBack, "+ 新增", { showAdd = true })

        Column(Modifier.padding(16.dp)) {
            // reload runs on every character typed, after onQuery has received the text, and
            // nothing here debounces it.
            OutlinedTextField(
                value = vm.query, onValueChange = { vm.onQuery(it); vm.reload() },
                placeholder = { Text("搜索供应商名称/联系人") },
                leadingIcon = { Icon(Icons.Filled.Search, null, tint = textMuted) },
                singleLine = true, shape = RoundedCornerShape(22.dp),
                modifier = Modifier.fillMaxWidth(),
            )
            // A failed load or add shows its message here, under the search field.
            st.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
        }

        when {
            // Branch order matters here. While loading, the spinner replaces the list even if old
            // items exist, and the empty hint appears only once loading is false with no items.
            st.loading -> Box(Modifier.fillMaxWidth().padding(top = 48.dp), Alignment.Center) {
                CircularProgressIndicator(color = teal)
            }
            st.items.isEmpty() -> EmptyHint("暂无供应商")
            else -> LazyColumn(Modifier.padding(horizontal = 16.dp).weight(1f)) {
                // Rows are keyed by position, because no key is passed to items. weight(1f) on the
                // list lets it fill the height that is left under the search area.
                items(st.items) { s -> SupplierRow(s) }
            }
        }
    }

    // The dialog closes through onDismiss, or when vm.create invokes its completion lambda.
    // Submitting alone does not close it.
    if (showAdd) {
        AddSupplierDialog(
            onDismiss = { showAdd = false },
            onSubmit = { req -> vm.create(req) { showAdd = false } },
        )
    }
}

/**
 * Draws one supplier card. A status of 1 gives the green active tag and any other value gives the
 * amber one, and tax_inclusive works the same way with 1 against everything else. A null contact
 * name shows a dash, and a null phone shows nothing, so a null name with phone "123" reads "— ·
 * 123".
 */
@Composable
private fun SupplierRow(s: Supplier) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp), color = surfaceCard,
        tonalElevation = 0.dp, shadowElevation = 0.dp, border = BorderStroke(1.dp, border),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(s.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                Tag(if (s.status == 1) "合作中" else "已停用", if (s.status == 1) "green" else "amber")
            }
            Spacer(Modifier.height(4.dp))
            Text("联系人：" + (s.contact_name ?: "—") + " · " + (s.contact_phone ?: ""),
                color = textMuted, fontSize = 12.sp)
            // The products line is left out entirely when the value is null or blank.
            if (!s.supply_products.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text("供应产品：" + s.supply_products, color = textMuted, fontSize = 12.sp)
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Top) {
                // A null payment term falls back to the same default label that the add dialog
                // prefills.
                Tag("账期：" + (s.payment_term ?: "现款"), "amber")
                Spacer(Modifier.width(6.dp))
                Tag(if (s.tax_inclusive == 1) "含税报价" else "不含税报价", "blue")
            }
        }
    }
}

/**
 * Collects the form in local state. The dialog leaves the composition when it closes, so reopening
 * it starts with empty fields.
 */
@Composable
private fun AddSupplierDialog(
    onDismiss: () -> Unit,
    onSubmit: (SupplierReq) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var products by remember { mutableStateOf("") }
    // The payment field starts filled with the default term.
    var payment by remember { mutableStateOf("现款") }
    var tax by remember { mutableStateOf(true) }

    // Submit is enabled only when the name is not blank, so a name of spaces keeps it disabled.
    // Every field is trimmed. Blank optional fields become null, a blank payment term goes back to
    // the default, and the switch is sent as 1 or 0.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onSubmit(SupplierReq(
                        name = name.trim(),
                        contact_name = contact.trim().ifBlank { null },
                        contact_phone = phone.trim().ifBlank { null },
                        supply_products = products.trim().ifBlank { null },
                        payment_term = payment.trim().ifBlank { "现款" },
                        tax_inclusive = if (tax) 1 else 0,
                    ))
                },
                enabled = name.isNotBlank(),
            ) { Text("提交") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("新增供应商") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it },
                    label = { Text("供应商名称 *") }, singleLine = true)
                OutlinedTextField(value = contact, onValueChange = { contact = it },
                    label = { Text("联系人") }, singleLine = true)
                // The phone keyboard type only changes the on-screen keyboard, and the digits are
                // never checked.
                OutlinedTextField(value = phone, onValueChange = { phone = it },
                    label = { Text("联系电话") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                // This field is multi-line, so a product list can wrap.
                OutlinedTextField(value = products, onValueChange = { products = it },
                    label = { Text("供应产品") }, singleLine = false)
                OutlinedTextField(value = payment, onValueChange = { payment = it },
                    label = { Text("账期（如 现款 / 月结30天）") }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("含税报价", color = textPrimary)
                    Spacer(Modifier.width(8.dp))
                    // The switch starts on, so new suppliers default to tax-inclusive pricing.
                    Switch(checked = tax, onCheckedChange = { tax = it })
                }
            }
        },
    )
}
