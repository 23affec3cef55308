package com.teldanix.docket.ui.product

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
import com.teldanix.docket.data.api.Product
import com.teldanix.docket.data.api.ProductReq
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.MoneyText
import com.teldanix.docket.ui.common.Tag
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

/** 产品管理：搜索、列表与新增。 */
@Composable
fun ProductScreen(onBack: () -> Unit, vm: ProductVM = viewModel(factory = ProductVM.factory)) {
    val st by vm.state.collectAsStateWithLifecycle()
    var showAdd by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader("产品管理", onBack, "+ 新增", { showAdd = true })
        Column(Modifier.padding(16.dp)) {
            OutlinedTextField(
                value = vm.query, onValueChange = { vm.onQuery(it); vm.reload() },
                placeholder = { Text("搜索产品名称/型号") },
                leadingIcon = { Icon(Icons.Filled.Search, null, tint = textMuted) },
                singleLine = true, shape = RoundedCornerShape(22.dp),
                modifier = Modifier.fillMaxWidth(),
            )
            st.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
        }
        when {
            st.loading -> Box(Modifier.fillMaxWidth().padding(top = 48.dp), Alignment.Center) {
                CircularProgressIndicator(color = teal)
            }
            st.items.isEmpty() -> EmptyHint("暂无产品")
            else -> LazyColumn(Modifier.padding(horizontal = 16.dp).weight(1f)) {
                items(st.items) { p -> ProductRow(p) }
            }
        }
    }

    if (showAdd) AddProductDialog(onDismiss = { showAdd = false }, onSubmit = { req -> vm.create(req) { showAdd = false } })
}

@Composable
private fun ProductRow(p: Product) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp), color = surfaceCard, border = BorderStroke(1.dp, border),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(p.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                // Only 1 means tax-inclusive; any other value shows the exclusive label.
                Tag(if (p.tax_inclusive == 1) "含税" else "不含税", "blue")
            }
            val sub = listOfNotNull(p.model?.takeIf { it.isNotBlank() }?.let { "型号：$it" }, p.spec?.takeIf { it.isNotBlank() }?.let { "规格：$it" })
            if (sub.isNotEmpty()) Text(sub.joinToString(" · "), color = textMuted, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                MoneyText(p.unit_price, fontSize = 14.sp)
                Text(" / ${p.unit}", color = textMuted, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun AddProductDialog(onDismiss: () -> Unit, onSubmit: (ProductReq) -> Unit) {
    var name by remember { mutableStateOf("") }
    var model by remember { mutableStateOf("") }
    var spec by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    var unit by remember { mutableStateOf("台") }
    var tax by remember { mutableStateOf(true) }

    // Submit is enabled only with a name; a blank price goes out as 0 and a blank unit as 台.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onSubmit(ProductReq(
                        name = name.trim(),
                        model = model.trim().ifBlank { null },
                        spec = spec.trim().ifBlank { null },
                        unit_price = price.trim().ifBlank { "0" },
                        tax_inclusive = if (tax) 1 else 0,
                        unit = unit.trim().ifBlank { "台" },
                    ))
                },
                enabled = name.isNotBlank(),
            ) { Text("提交") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("新增产品") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("产品名称 *") }, singleLine = true)
                OutlinedTextField(value = model, onValueChange = { model = it }, label = { Text("型号") }, singleLine = true)
                OutlinedTextField(value = spec, onValueChange = { spec = it }, label = { Text("规格") }, singleLine = true)
                // Only digits and '.' are kept, as in the order lines.
                OutlinedTextField(value = price, onValueChange = { v -> price = v.filter { it.isDigit() || it == '.' } },
                    label = { Text("单价") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                OutlinedTextField(value = unit, onValueChange = { unit = it }, label = { Text("单位") }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("含税价", color = textPrimary)
                    Spacer(Modifier.width(8.dp))
                    Switch(checked = tax, onCheckedChange = { tax = it })
                }
            }
        },
    )
}
