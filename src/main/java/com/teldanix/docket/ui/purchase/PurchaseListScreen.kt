/*
 * Builds the purchase-order list screen: a header, a search field and a body that shows a spinner,
 * an empty hint or a scrolling list, chosen from the view model's state flow. Each edit of the
 * search text stores the query in the view model and then calls reload. Each row summarises one
 * order and passes its id to onOpen when tapped. A private string extension trims trailing zeros
 * from item quantities.
 */
package com.teldanix.docket.ui.purchase

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.data.api.PurchaseOrder
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.MoneyText
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.textHint
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

@Composable
fun PurchaseListScreen(
    onBack: () -> Unit,
    onOpen: (Long) -> Unit,
    vm: PurchaseListVM = viewModel(factory = PurchaseListVM.factory)
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and each
    // new state value recomposes the screen.
    val state by vm.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader(title = "进货记录", onBack = onBack)
        Column(Modifier.padding(16.dp)) {
            // The text comes from vm.query, not from state. onQuery runs before reload, so every
            // keystroke first stores the new text and then starts a reload.
            OutlinedTextField(
                value = vm.query,
                onValueChange = { vm.onQuery(it); vm.reload() },
                placeholder = { Text("搜供应商或商品", color = textHint) },
                leadingIcon = { Icon(Icons.Outlined.Search, null, tint = textHint) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp)
            )
        }
        when {
            // Loading is checked first, so the spinner replaces the list while loading even if
            // items are already present.
            state.loading -> Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = teal)
            }
            // The empty hint appears only when loading is false and there are no items.
            state.items.isEmpty() -> EmptyHint("暂无进货记录")
            else -> LazyColumn(Modifier.padding(horizontal = 16.dp).weight(1f)) {
                // No key is given, so rows are tracked by position. Each click lambda captures its
                // own order's id.
                items(state.items) { p -> PurchaseRow(p) { onOpen(p.id) } }
                item {
                    Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                        // The footer count comes from state.total, not from the size of
                        // state.items.
                        Text("—— 共 ${state.total} 条记录 ——", color = textHint, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable card for an order: its number and tax label, the supplier, up to three items,
 * the date and the total amount.
 */
@Composable
private fun PurchaseRow(order: PurchaseOrder, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = surfaceCard,
        border = BorderStroke(1.dp, border)
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(order.purchase_no, color = textMuted, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                // Only a value of exactly 1 picks the first label. Every other value, including 0,
                // shows the second label.
                Text(if (order.tax_inclusive == 1) "含税" else "不含税", color = textHint, fontSize = 11.sp)
            }
            Spacer(Modifier.height(6.dp))
            Text(order.supplier_name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // A null item list is treated as empty, so the item line and its spacer are skipped.
            val itemList = order.items ?: emptyList()
            if (itemList.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                // Shows at most three items. For example, a quantity string of 2.500 is shown as
                // 2.5.
                Text(
                    itemList.take(3).joinToString("  |  ") { "${it.product_name} × ${it.quantity.stripTrailingZeros()}" },
                    color = textMuted, fontSize = 12.sp
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A date string longer than ten characters is cut to its first ten. Shorter
                // strings are shown whole, so substring never goes out of range.
                Text(order.purchase_date.substring(0, minOf(10, order.purchase_date.length)), color = textHint, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                MoneyText(order.total_amount, 14.sp)
            }
        }
    }
}

/**
 * Parses the string as a BigDecimal. For example, 10.00 becomes 10, and toPlainString avoids the
 * 1E+1 form. Text that does not parse is returned unchanged.
 */
private fun String.stripTrailingZeros(): String = this.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: this
