/*
 * Renders the form for creating a new shipping order. It reads a state snapshot from CreateOrderVM
 * and shows the customer info, the product lines, the total with a tax toggle, a note, any error
 * and the submit button. Every edit goes back to the VM through `update` with a `copy` of the
 * state or through a line method, so the VM holds the form data and the UI redraws from the
 * collected state. `refresh` runs once when the screen enters composition, and `submit` receives
 * `onCreated` to report the new order id.
 */
package com.teldanix.docket.ui.order

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.data.api.Customer
import com.teldanix.docket.data.api.Product
import com.teldanix.docket.ui.common.EmptyBanner
import com.teldanix.docket.ui.common.FormCard
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.MoneyText
import com.teldanix.docket.ui.common.formatAmount
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.tealLight
import com.teldanix.docket.ui.theme.tealMid
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

/** 新建出货单 — 客户信息 / 产品明细 / 金额汇总 / 其他 + 含税开关 */
@Composable
fun CreateOrderScreen(onBack: (() -> Unit)? = null,
    onCreated: (orderId: Long) -> Unit,
    onGoToProducts: () -> Unit = {},
    onGoToCustomers: () -> Unit = {},
    vm: CreateOrderVM = viewModel(factory = CreateOrderVM.factory),
) {
    // Collected with lifecycle awareness, so collection pauses while the screen is not started.
    // Each new state value recomposes the screen.
    val s by vm.state.collectAsStateWithLifecycle()
    // The key `Unit` never changes, so refresh runs once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { vm.refresh() }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader(title = "新建出货单", onBack = onBack)
        // `weight(1f)` gives the scrolling column all the height left below the header, so the
        // header stays fixed while the form scrolls.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp)) {
            // The two banners are checked separately, so both can show at once when products and
            // customers are both empty.
            if (s.products.isEmpty()) EmptyBanner("尚未添加产品", "去「产品管理」录入第一个产品，再回来开单", "去添加", onGoToProducts)
            if (s.customers.isEmpty()) EmptyBanner("尚未添加订购客户", "去「客户管理」添加客户后即可在此下拉选择", "去添加", onGoToCustomers)
            FormCard("客户信息") {
                // The company name can only be set by picking a customer here. The field itself
                // ignores typing.
                CustomerPickerRow(s.customerCompany, s.customers, vm::pickCustomer)
                // Each field edit passes a lambda that returns a copy of the current state with
                // just that field replaced.
                LabeledField("联系人", s.customerContact) { vm.update { st -> st.copy(customerContact = it) } }
                LabeledField("联系电话", s.customerPhone, KeyboardType.Phone) { vm.update { st -> st.copy(customerPhone = it) } }
                // The order date is free text here. No format check happens on this screen.
                LabeledField("开单日期", s.orderDate) { vm.update { st -> st.copy(orderDate = it) } }
            }
            FormCard(null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("产品明细", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.weight(1f)); TextButton(onClick = { vm.addLine() }) { Text("＋ 添加产品") }
                }
                // Each editor gets its list index for `setLine` and `removeLine`. Remove is
                // offered only while more than one line exists, so this UI cannot empty the list.
                // Dividers go only between lines, so 3 lines get 2 dividers.
                s.lines.forEachIndexed { i, line -> LineEditor(line, s.products, { vm.setLine(i, it) }, { vm.removeLine(i) }, s.lines.size > 1); if (i != s.lines.lastIndex) HorizontalDivider(color = border) }
            }
            FormCard(null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("金额汇总", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold); Spacer(Modifier.weight(1f))
                    // The toggle only flips `taxInclusive` in the state.
                    TaxToggle(s.taxInclusive) { vm.update { st -> st.copy(taxInclusive = it) } }
                }
                Spacer(Modifier.height(8.dp))
                // `total()` is recomputed on every recomposition. `toPlainString` gives plain
                // digits for display.
                Row(verticalAlignment = Alignment.CenterVertically) { Text("产品合计", color = textMuted, fontSize = 12.sp); Spacer(Modifier.weight(1f)); MoneyText(vm.total().toPlainString(), fontSize = 16.sp) }
            }
            FormCard("其他") { LabeledField("备注", s.note) { vm.update { st -> st.copy(note = it) } } }
            // The error text shows only when it is non-null, just above the save button.
            s.error?.let { Spacer(Modifier.height(8.dp)); Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            Spacer(Modifier.height(10.dp))
            // The button is disabled while `submitting` is true, which blocks repeat taps during a
            // save. The label also switches to the saving text.
            Button(onClick = { vm.submit(onCreated) }, enabled = !s.submitting,
                modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = Color.White),
            ) { Text(if (s.submitting) "保存中..." else "保存并生成", fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.height(40.dp))
        }
    }
}

@Composable
private fun LabeledField(label: String, value: String, keyboard: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textMuted, fontSize = 12.sp, modifier = Modifier.width(72.dp))
        OutlinedTextField(value = value, onValueChange = onChange, singleLine = true, modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp), keyboardOptions = KeyboardOptions(keyboardType = keyboard))
    }
}

/** 客户公司下拉 — 锁死,只能选仓库已维护的 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CustomerPickerRow(selectedName: String, customers: List<Customer>, onPick: (Customer) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("客户公司", color = textMuted, fontSize = 12.sp, modifier = Modifier.width(72.dp))
        // The open/closed state of the menu lives only in this composable and is not part of the
        // VM state.
        var expanded by remember { mutableStateOf(false) }
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }, modifier = Modifier.weight(1f)) {
            OutlinedTextField(
                value = selectedName,
                onValueChange = {},
                readOnly = true,
                placeholder = { Text("从仓库选已维护的客户") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                modifier = Modifier.menuAnchor().fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
            )
            ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // With no customers, one hint item appears, and tapping it only closes the menu.
                if (customers.isEmpty()) DropdownMenuItem(
                    text = { Text("尚未维护客户 · 请去客户管理添加", color = textMuted, fontSize = 12.sp) },
                    onClick = { expanded = false },
                )
                customers.forEach { c -> DropdownMenuItem(
                    text = {
                        Column {
                            Text(c.name, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            // A null contact or phone becomes empty, and `trim` removes the
                            // leftover gap. For example, a null contact with phone "123" gives "
                            // 123", which trims to "123". When both are null, the result is empty
                            // and no second line is drawn.
                            val sub = "${c.contact_name ?: ""}  ${c.contact_phone ?: ""}".trim()
                            if (sub.isNotEmpty()) Text(sub, color = textMuted, fontSize = 11.sp)
                        }
                    },
                    onClick = { onPick(c); expanded = false },
                ) }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LineEditor(line: LineDraft, products: List<Product>, onChange: (LineDraft) -> Unit, onRemove: () -> Unit, canRemove: Boolean) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // The menu state is local to each line editor and is remembered across recompositions.
        var expanded by remember { mutableStateOf(false) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }, modifier = Modifier.weight(1f)) {
                OutlinedTextField(
                    value = line.name,
                    onValueChange = {},
                    readOnly = true,
                    placeholder = { Text("选择产品") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                )
                ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    if (products.isEmpty()) DropdownMenuItem(
                        text = { Text("尚未添加产品 · 请去产品管理录入", color = textMuted, fontSize = 12.sp) },
                        onClick = { expanded = false },
                    )
                    products.forEach { p -> DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(p.name, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    if (!p.model.isNullOrBlank()) Text("型号：${p.model}", color = textMuted, fontSize = 11.sp)
                                }
                                MoneyText(p.unit_price, fontSize = 13.sp)
                            }
                        },
                        onClick = { onChange(line.copy(productId = p.id, name = p.name, model = p.model ?: "", unit = p.unit, unitPrice = p.unit_price)); expanded = false },
                    ) }
                }
            }
            // The remove icon is hidden when `canRemove` is false, which is the single-line case.
            if (canRemove) IconButton(onClick = onRemove) { Icon(Icons.Filled.Close, "移除") }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.Top) {
            // Only digits and '.' are kept, so minus signs, commas and letters are dropped as
            // typed. For example, "-1,5" becomes "15".
            OutlinedTextField(value = line.quantity, onValueChange = { onChange(line.copy(quantity = it.filter { ch -> ch.isDigit() || ch == '.' })) }, label = { Text("数量") }, singleLine = true, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            Spacer(Modifier.width(8.dp))
            // Uses the same digit filter as quantity. The price typed here applies only to this
            // line and does not change the product.
            OutlinedTextField(value = line.unitPrice, onValueChange = { onChange(line.copy(unitPrice = it.filter { ch -> ch.isDigit() || ch == '.' })) }, label = { Text("单价") }, singleLine = true, modifier = Modifier.weight(1.4f), shape = RoundedCornerShape(8.dp), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            Spacer(Modifier.width(8.dp))
            // The subtotal comes from `line.subtotal()` on each recomposition and is shown through
            // `formatAmount`.
            Column(Modifier.weight(1.4f)) { Text("小计", color = textMuted, fontSize = 11.sp); Text(formatAmount(line.subtotal().toPlainString()), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = tealMid, modifier = Modifier.padding(top = 12.dp)) }
        }
    }
}

@Composable
private fun TaxToggle(taxInclusive: Boolean, onChange: (Boolean) -> Unit) {
    // The second pill gets `!taxInclusive`, so exactly one pill shows as selected. Tapping the
    // pill that is already selected still calls `onChange` with the same value.
    Row(verticalAlignment = Alignment.Top) { Pill("含税", taxInclusive) { onChange(true) }; Spacer(Modifier.width(6.dp)); Pill("不含税", !taxInclusive) { onChange(false) } }
}
@Composable
private fun Pill(text: String, selected: Boolean, onClick: () -> Unit) {
    // Selection changes the fill, the border colour and the text colour together. The whole
    // rounded surface is the tap target.
    Surface(modifier = Modifier.clickable(onClick = onClick), shape = RoundedCornerShape(14.dp),
        color = if (selected) tealLight else surfaceCard, border = BorderStroke(1.dp, if (selected) teal else border)
    ) { Text(text, modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp), color = if (selected) tealMid else textMuted, fontSize = 11.sp) }
}
