/*
 * Renders a customer list screen driven by CustomerVM. The screen collects vm.state and shows a
 * spinner, an empty hint or a scrolling list, while the search box and type chips write into the
 * view model and trigger reloads. Each row's tag is chosen from the customer type and inquiry
 * status, and pending inquiries get a button that asks the view model to set the status to
 * "quoted". A local flag opens AddCustomerDialog, which builds a CustomerReq from its own field
 * state and passes it to vm.create together with an error callback and a callback that closes the
 * dialog.
 */
package com.teldanix.docket.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.FilterChip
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
import com.teldanix.docket.data.api.Customer
import com.teldanix.docket.data.api.CustomerReq
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.MoneyText
import com.teldanix.docket.ui.common.Tag
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.textHint
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary
import java.time.LocalDate

@Composable
fun CustomerScreen(onBack: () -> Unit, vm: CustomerVM = viewModel(factory = CustomerVM.factory)) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // updates pause while the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // Held with remember, not rememberSaveable, so an open dialog is dropped if the activity is
    // recreated.
    var showAdd by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader("客户管理", onBack, actionText = "+ 添加客户", onAction = { showAdd = true })
        Column(Modifier.padding(16.dp)) {
            // Each keystroke first stores the text through onQuery and then calls reload, so a
            // reload that reads vm.query sees the new text.
            OutlinedTextField(
                value = vm.query, onValueChange = { vm.onQuery(it); vm.reload() },
                modifier = Modifier.fillMaxWidth(), placeholder = { Text("搜索客户名/联系人/电话") },
                leadingIcon = { Icon(Icons.Default.Search, null, tint = textMuted) },
                singleLine = true, shape = RoundedCornerShape(22.dp),
            )
            Spacer(Modifier.height(12.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pair is destructured into the value compared with vm.typeFilter and the
                // chip label, and a click hands that value to changeType.
                items(typeTabs) { (value, label) ->
                    FilterChip(selected = vm.typeFilter == value, onClick = { vm.changeType(value) }, label = { Text(label) })
                }
            }
            // A failed load or status change shows its message here.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
        }
        when {
            // Loading is checked first, so the list is hidden during every load and the empty hint
            // appears only after loading ends with no items.
            state.loading -> Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = teal)
            }
            state.items.isEmpty() -> EmptyHint("暂无客户，点击右上角添加")
            else -> LazyColumn(Modifier.padding(horizontal = 16.dp).weight(1f)) {
                // The row callback passes both the id and the whole customer object along with the
                // target status "quoted".
                items(state.items) { c ->
                    CustomerRow(c) { vm.updateInquiryStatus(c.id, c, "quoted") }
                }
                // This footer is the last list item and shows state.total from the view model
                // rather than a count of the rendered rows.
                item {
                    Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                        Text("—— 共 ${state.total} 条 ——", color = textHint, fontSize = 12.sp)
                    }
                }
            }
        }
    }

    // Cancel and the create callback both clear showAdd. The dialog then leaves composition and
    // its remembered fields are discarded, so the next open starts blank. The dialog's own err
    // setter is forwarded to vm.create as the error callback.
    if (showAdd) AddCustomerDialog({ showAdd = false }, { req, onErr -> vm.create(req, onErr, { showAdd = false }) })
}

/**
 * The first value of each pair is compared with vm.typeFilter, and the second is the chip label.
 */
private val typeTabs = listOf("all" to "全部", "order" to "订购客户", "inquiry" to "询价客户")

/**
 * Draws one customer card with a name, a type tag and a contact line. For inquiry customers it
 * adds the product summary, the expected price, the inquiry date and, while the status is pending,
 * a button that calls onMarkQuoted.
 */
@Composable
private fun CustomerRow(customer: Customer, onMarkQuoted: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp), color = surfaceCard, border = BorderStroke(1.dp, border),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(customer.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                CustomerTypeTag(customer.type, customer.inquiry_status)
            }
            Spacer(Modifier.height(4.dp))
            // A null or blank contact name shows "—" and a null phone shows nothing. For example,
            // name "  " with phone null gives "联系人：— · ".
            Text("联系人：${customer.contact_name?.takeIf { it.isNotBlank() } ?: "—"} · ${customer.contact_phone ?: ""}", color = textMuted, fontSize = 12.sp)
            // The summary line appears only for inquiry customers whose product_summary is
            // non-blank, and the Text takes the remaining width so the price stays at the right.
            if (customer.type == "inquiry" && !customer.product_summary.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(customer.product_summary, color = textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // The add dialog sends "0" when the price is left blank, so this check hides
                    // those records' price. Only the exact string "0" is hidden, so "0.00" would
                    // still be shown.
                    if (!customer.expected_price.isNullOrBlank() && customer.expected_price != "0") {
                        Spacer(Modifier.width(6.dp))
                        Text("期望价 ", color = textHint, fontSize = 11.sp)
                        MoneyText(customer.expected_price, fontSize = 12.sp)
                    }
                }
            }
            if (customer.type == "inquiry") {
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Keeps at most the first 10 characters: a 19-character timestamp is cut to
                    // its first 10, while a 7-character value is shown whole. A null date gives
                    // empty text, but the Spacer still pushes the button to the right.
                    val dateStr = customer.inquiry_date?.let { "询价时间：" + it.substring(0, minOf(10, it.length)) } ?: ""
                    Text(dateStr, color = textHint, fontSize = 11.sp)
                    Spacer(Modifier.weight(1f))
                    if (customer.inquiry_status == "pending") {
                        OutlinedButton(
                            onClick = onMarkQuoted,
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp),
                        ) { Text("标记已报价", fontSize = 12.sp) }
                    }
                }
            }
        }
    }
}

/**
 * A type of "order" always gets the fixed green tag, whatever the status. Any other type,
 * including null, is labelled by inquiryStatus, and a null or unknown status falls back to the
 * generic blue inquiry tag.
 */
@Composable
private fun CustomerTypeTag(type: String?, inquiryStatus: String?) {
    if (type == "order") {
        Tag("订购客户", "green")
        return
    }
    val (tagText, tagVariant) = when (inquiryStatus) {
        "closed"    -> "已关闭" to "amber"
        "quoted"    -> "已报价" to "green"
        "pending"   -> "待跟进" to "blue"
        "converted" -> "已成单" to "green"
        else        -> "询价客户" to "blue"
    }
    Tag(tagText, tagVariant)
}

/**
 * Holds every field in remembered state and shows the product and price fields only when the type
 * is "inquiry". On confirm it builds a CustomerReq and calls onSubmit with a setter for err, so
 * failures appear inside the dialog. Confirm stays disabled while the name is blank, and that
 * includes a name of only spaces.
 */
@Composable
private fun AddCustomerDialog(onDismiss: () -> Unit, onSubmit: (CustomerReq, (String) -> Unit) -> Unit) {
    // New customers default to the order type.
    var type by remember { mutableStateOf("order") }
    var name by remember { mutableStateOf("") }
    var contactName by remember { mutableStateOf("") }
    var contactPhone by remember { mutableStateOf("") }
    var productSummary by remember { mutableStateOf("") }
    var expectedPrice by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("添加客户") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("客户类型", color = textMuted, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.Top) {
                    FilterChip(selected = type == "order", onClick = { type = "order" }, label = { Text("订购客户") }, modifier = Modifier.padding(end = 6.dp))
                    FilterChip(selected = type == "inquiry", onClick = { type = "inquiry" }, label = { Text("询价客户") })
                }
                Text(
                    if (type == "order") "订购客户用于开单时下拉选择，只需公司名+联系方式。"
                    else "询价客户用于登记潜在意向，包含询价产品和期望价格。",
                    color = textHint, fontSize = 11.sp,
                )
                OutlinedTextField(name, { name = it }, label = { Text("客户名称") }, singleLine = true)
                OutlinedTextField(contactName, { contactName = it }, label = { Text("联系人") }, singleLine = true)
                OutlinedTextField(contactPhone, { contactPhone = it }, label = { Text("联系方式") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                // Switching back to order hides these fields but keeps their text, and the order
                // branch of the confirm handler ignores them.
                if (type == "inquiry") {
                    OutlinedTextField(productSummary, { productSummary = it }, label = { Text("询价产品") })
                    // Only digits and dots survive each edit, so typing "1,2a3.5" leaves "123.5".
                    OutlinedTextField(expectedPrice, { expectedPrice = it.filter { c -> c.isDigit() || c == '.' } }, label = { Text("期望总价 ¥（可选）") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                }
                // err is set only through the callback handed to onSubmit and is shown beneath the
                // fields.
                err?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (type == "order") {
                        // The name is trimmed, and blank contact fields are sent as null rather
                        // than as empty strings.
                        onSubmit(CustomerReq("order", name.trim(), contactName.trim().ifBlank { null }, contactPhone.trim().ifBlank { null }), { err = it })
                    } else {
                        // After the contact fields, the inquiry request adds the summary (null
                        // when blank) and the price ("0" when blank). It then passes the status
                        // "pending" and today's LocalDate in ISO form, which is exactly 10
                        // characters and so fits the row's date cut.
                        onSubmit(CustomerReq("inquiry", name.trim(), contactName.trim().ifBlank { null }, contactPhone.trim().ifBlank { null }, productSummary.trim().ifBlank { null }, expectedPrice.trim().ifBlank { "0" }, "pending", LocalDate.now().toString()), { err = it })
                    }
                },
                enabled = name.isNotBlank(),
            ) { Text("确认") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
