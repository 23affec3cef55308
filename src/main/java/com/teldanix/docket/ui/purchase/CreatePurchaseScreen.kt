/*
 * Renders the form for recording a purchase from a supplier, with all form data held in
 * CreatePurchaseVM's state and read here as a snapshot. Every edit goes back to the view model
 * through update, setLine, addLine or removeLine. Only the dropdown open/closed flags live in
 * composition. On entry the screen asks the VM to refresh. Empty supplier or product lists show
 * banners that send the user elsewhere. Each detail row is drawn by LineEditor, which reports
 * changed copies of its line by index. Saving hands onCreated to vm.submit, and the button stays
 * disabled while the state reports submitting.
 */
package com.teldanix.docket.ui.purchase

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreatePurchaseScreen(
    onBack: (() -> Unit)? = null,
    onCreated: (Long) -> Unit,
    onGoToProducts: () -> Unit = {},
    onGoToSuppliers: () -> Unit = {},
    vm: CreatePurchaseVM = viewModel(factory = CreatePurchaseVM.factory),
) {
    // Collection is lifecycle-aware, so state emissions are only collected while the owner is at
    // least started; each new state recomposes the parts that read s.
    val s by vm.state.collectAsStateWithLifecycle()
    // The Unit key makes refresh run once each time the screen enters composition, not on every
    // recomposition; leaving and re-entering composition triggers it again.
    LaunchedEffect(Unit) { vm.refresh() }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader("登记进货", onBack = onBack)
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // The two banner checks are independent, so when both lists are empty both banners
            // show, one above the other; the form below still renders.
            if (s.suppliers.isEmpty()) {
                EmptyBanner(
                    title = "尚未添加供应商",
                    desc = "去「供应管理 → 供应商管理」添加后再回来登记进货",
                    actionLabel = "去添加",
                    onAction = onGoToSuppliers,
                )
            }
            if (s.products.isEmpty()) {
                EmptyBanner(
                    title = "尚未添加产品",
                    desc = "去「产品管理」录入产品，再来登记进货明细",
                    actionLabel = "去添加",
                    onAction = onGoToProducts,
                )
            }

            // The supplier row is laid out inline with the same 72dp label column that
            // LabeledField uses, so the labels line up across the card.
            FormCard("供应商信息") {
                // 供应商选择（下拉）
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("供应商", Modifier.width(72.dp), color = textMuted, fontSize = 12.sp)
                    // The open flag is local UI state and is not part of the VM state; it resets
                    // to closed whenever this row leaves composition.
                    var expanded by remember { mutableStateOf(false) }
                    // onExpandedChange flips the current flag and ignores the value the box passes
                    // in, so each anchor tap toggles the menu.
                    ExposedDropdownMenuBox(
                        expanded = expanded,
                        onExpandedChange = { expanded = !expanded },
                        modifier = Modifier.weight(1f),
                    ) {
                        // The field is read-only with a no-op onValueChange, so supplierName can
                        // only change through a menu pick; menuAnchor ties the menu's position to
                        // this field.
                        OutlinedTextField(
                            value = s.supplierName,
                            onValueChange = {},
                            modifier = Modifier.menuAnchor().fillMaxWidth(),
                            readOnly = true,
                            placeholder = { Text("选择供应商") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
                            shape = RoundedCornerShape(10.dp),
                        )
                        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                            // With no suppliers the menu holds one disabled item with empty text;
                            // clicking it only closes the menu.
                            if (s.suppliers.isEmpty()) {
                                DropdownMenuItem(
                                    text = {},
                                    onClick = { expanded = false },
                                    enabled = false,
                                )
                            } else {
                                s.suppliers.forEach { sup ->
                                    DropdownMenuItem(
                                        text = {
                                            Column {
                                                Text(sup.name, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                                // Missing contact parts become empty strings, then
                                                // spaces and dots are trimmed from both ends only.
                                                // For example, a null name with phone "123" gives "
                                                // · 123", which becomes "123". With both null, " · "
                                                // trims to empty and the line is hidden.
                                                val sub = "${sup.contact_name ?: ""} · ${sup.contact_phone ?: ""}"
                                                    .trim(' ', '·')
                                                if (sub.isNotEmpty()) {
                                                    Text(sub, color = textMuted, fontSize = 11.sp)
                                                }
                                            }
                                        },
                                        onClick = {
                                            vm.update { it.copy(supplierId = sup.id, supplierName = sup.name) }
                                            expanded = false
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
                // The date is kept as free text exactly as typed; nothing on this screen checks
                // its format.
                LabeledField("进货日期", s.purchaseDate) { vm.update { x -> x.copy(purchaseDate = it) } }
            }

            FormCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("产品明细", fontSize = 13.sp, color = textPrimary, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.weight(1f))
                    // New rows come only from the VM; the screen just redraws s.lines after
                    // addLine changes state.
                    TextButton(onClick = { vm.addLine() }) { Text("+ 增加行") }
                }
                // Callbacks capture the row's current index, so setLine and removeLine address
                // rows by position in s.lines. After a removal, later rows take new indices on the
                // next composition.
                s.lines.forEachIndexed { idx, line ->
                    LineEditor(
                        line = line,
                        products = s.products,
                        onChange = { vm.setLine(idx, it) },
                        onRemove = { vm.removeLine(idx) },
                        canRemove = s.lines.size > 1,
                    )
                    // Dividers go between rows only; the last row gets none, so a single row shows
                    // no divider.
                    if (idx != s.lines.lastIndex) HorizontalDivider(color = border)
                }
            }

            FormCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("金额汇总", fontSize = 13.sp, color = textPrimary, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.weight(1f))
                    // The toggle only writes taxInclusive into state; the total below is whatever
                    // vm.total() returns for the current state.
                    TaxToggle(taxInclusive = s.taxInclusive) { vm.update { x -> x.copy(taxInclusive = it) } }
                }
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("进货合计", color = textMuted, fontSize = 12.sp)
                    Spacer(Modifier.weight(1f))
                    // total() is called during composition, so the figure is recomputed on every
                    // recomposition of this card.
                    MoneyText(vm.total().toPlainString(), fontSize = 16.sp)
                }
            }

            FormCard("其他") {
                LabeledField("备注", s.note) { vm.update { x -> x.copy(note = it) } }
            }

            // The error text appears only when state carries a non-null message, with a spacer
            // above it.
            s.error?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
            }
            Spacer(Modifier.height(10.dp))
            // Disabling the button while submitting stops repeated taps from starting another
            // submit while a save is in progress. The label switches between the saving text and
            // the save text on the same flag.
            Button(
                onClick = { vm.submit(onCreated) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !s.submitting,
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = Color.White),
            ) {
                Text(
                    if (s.submitting) "保存中..." else "保存进货单",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * One labelled single-line text row. It holds no state of its own; it shows value and forwards
 * every keystroke to onChange unchanged.
 */
@Composable
private fun LabeledField(label: String, value: String, onChange: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.width(72.dp), color = textMuted, fontSize = 12.sp)
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
        )
    }
}

/**
 * Edits one purchase line without owning it: every change builds a copy of line and passes it to
 * onChange, and the parent decides what to store. Only the product menu's open flag is kept
 * locally.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LineEditor(
    line: PurchaseLine,
    products: List<Product>,
    onChange: (PurchaseLine) -> Unit,
    onRemove: () -> Unit,
    canRemove: Boolean,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            var expanded by remember { mutableStateOf(false) }
            // As with the supplier menu, the toggle ignores the box's suggested value and flips
            // the local flag.
            ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }, modifier = Modifier.weight(1f)) {
                OutlinedTextField(
                    value = line.name,
                    onValueChange = {},
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    readOnly = true,
                    placeholder = { Text("选择产品") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
                    shape = RoundedCornerShape(10.dp),
                )
                ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    if (products.isEmpty()) {
                        // An empty product list gives a single disabled, blank item that only
                        // closes the menu when clicked.
                        DropdownMenuItem(text = {}, onClick = { expanded = false }, enabled = false)
                    } else {
                        // Picking a product overwrites productId, name, model, unit and unitPrice
                        // on the line and keeps its quantity. Any price typed earlier is replaced
                        // by the product's unit_price, and a null model is stored as an empty
                        // string.
                        products.forEach { p ->
                            DropdownMenuItem(
                                text = {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Column(Modifier.weight(1f)) {
                                            Text(p.name, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                            // 型号列：有型号才显示，无则整行省略
                                            p.model?.takeIf { it.isNotBlank() }?.let {
                                                Text("型号：$it", color = textMuted, fontSize = 11.sp)
                                            }
                                        }
                                        // Each product entry shows its list price on the right
                                        // next to the name column, which takes the remaining
                                        // width.
                                        MoneyText(p.unit_price, fontSize = 13.sp)
                                    }
                                },
                                onClick = {
                                    onChange(line.copy(
                                        productId = p.id,
                                        name = p.name,
                                        model = p.model ?: "",
                                        unit = p.unit,
                                        unitPrice = p.unit_price,
                                    ))
                                    expanded = false
                                },
                            )
                        }
                    }
                }
            }
            // The × button exists only when the parent allows removal; otherwise the product field
            // takes the full row.
            if (canRemove) {
                IconButton(onClick = onRemove) { Text("×", color = textMuted, fontSize = 18.sp) }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.Top) {
            // Every keystroke is filtered to digits and '.', so "12a.5" is stored as "12.5" and a
            // minus sign is dropped, which means a negative quantity cannot be typed. The decimal
            // keyboard is only a hint; the filter is what enforces this.
            OutlinedTextField(
                value = line.quantity,
                onValueChange = { onChange(line.copy(quantity = it.filter { ch -> ch.isDigit() || ch == '.' })) },
                modifier = Modifier.weight(1f),
                label = { Text("数量") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
            )
            Spacer(Modifier.width(8.dp))
            // Unit price uses the same digit-and-dot filter as quantity and is also overwritten
            // whenever a product is picked from the menu.
            OutlinedTextField(
                value = line.unitPrice,
                onValueChange = { onChange(line.copy(unitPrice = it.filter { ch -> ch.isDigit() || ch == '.' })) },
                modifier = Modifier.weight(1.4f),
                label = { Text("单价") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
            )
            Spacer(Modifier.width(8.dp))
            // The subtotal column is display-only. It shows line.subtotal() as a plain string
            // passed through formatAmount, so it refreshes whenever quantity or price change the
            // line.
            Column(Modifier.weight(1.4f)) {
                Text("小计", color = textMuted, fontSize = 11.sp)
                Text(
                    formatAmount(line.subtotal().toPlainString()),
                    modifier = Modifier.padding(top = 12.dp),
                    color = tealMid,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Two pills drive one boolean: the second pill's selected flag is the negation of the first, so
 * exactly one of them is always highlighted.
 */
@Composable
private fun TaxToggle(taxInclusive: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.Top) {
        // Tapping the already selected pill still calls onChange with the same value; nothing here
        // filters out repeat taps.
        Pill("含税", taxInclusive) { onChange(true) }
        Spacer(Modifier.width(6.dp))
        Pill("不含税", !taxInclusive) { onChange(false) }
    }
}

/**
 * A clickable rounded chip. The selected flag picks the background, border and text colours
 * together, so the three always change as a set.
 */
@Composable
private fun Pill(text: String, selected: Boolean, onClick: () -> Unit) {
    val bg = if (selected) tealLight else surfaceCard
    val stroke = BorderStroke(1.dp, if (selected) teal else border)
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = bg,
        border = stroke,
    ) {
        Text(text, Modifier.padding(horizontal = 10.dp, vertical = 3.dp), color = if (selected) tealMid else textMuted, fontSize = 11.sp)
    }
}
