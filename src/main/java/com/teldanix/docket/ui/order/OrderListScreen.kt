/*
 * Renders a searchable order list with status filter tabs, backed by OrderListVM. The screen reads
 * loading, items and total from the view model's state flow, but reads the search text and
 * selected status straight from the view model. Each keystroke calls onQuery and then reload, and
 * a tab click calls changeStatus. Below the filters it shows a spinner, an empty hint or a lazy
 * list of order cards ending in a total footer. Tapping a card passes that order's id to
 * onOpenOrder.
 */
package com.teldanix.docket.ui.order

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.data.api.Order
import com.teldanix.docket.data.api.OrderItem
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.MoneyText
import com.teldanix.docket.ui.common.OrderStatusTag
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.textHint
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary
import java.math.BigDecimal

/**
 * The order of the pairs sets the left-to-right order of the tabs in the LazyRow.
 */
private val statusTabs = listOf(
    "all" to "全部",
    "pending" to "待确认",
    "completed" to "已完成",
)

/**
 * The vm default comes from OrderListVM.factory, and a different instance can be passed in its
 * place.
 */
@Composable
fun OrderListScreen(
    onBack: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    vm: OrderListVM = viewModel(factory = OrderListVM.factory),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // stops updating while the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()

    // Because the key is Unit, this runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { vm.reload() }     // on entry

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader(title = "开单记录", onBack = onBack)

        Column(Modifier.padding(16.dp)) {
            // 搜索
            OutlinedTextField(
                value = vm.query,
                onValueChange = { vm.onQuery(it); vm.reload() },
                leadingIcon = { Icon(Icons.Default.Search, null, tint = textMuted) },
                placeholder = { Text("搜索公司/产品", color = textMuted) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
            )

            Spacer(Modifier.height(12.dp))

            // 状态 Tab
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first value of each pair is passed to vm.changeStatus and compared with
                // vm.status. The second value is only the label.
                items(statusTabs) { (k, label) ->
                    val sel = vm.status == k
                    // The Surface has no shape of its own, so clipping it to a 50 percent corner
                    // radius gives the pill outline. The clip comes before clickable, so the click
                    // ripple stays inside the pill.
                    Surface(
                        modifier = Modifier.clip(RoundedCornerShape(50))
                            .clickable { vm.changeStatus(k) },
                        color = if (sel) teal else surfaceCard,
                        border = null,
                    ) {
                        Text(
                            label,
                            color = if (sel) Color.White else textPrimary,
                            fontSize = 15.sp,
                            modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
                        )
                    }
                }
            }
        }

        // Loading is checked first, so the spinner hides any items already loaded until the reload
        // finishes.
        if (state.loading) {
            Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = teal)
            }
        } else if (state.items.isEmpty()) {
            EmptyHint("暂无开单记录")
        } else {
            // weight(1f) gives the list the height left in the outer Column below the header and
            // filters, and the list scrolls within that space.
            LazyColumn(
                Modifier.padding(horizontal = 16.dp).weight(1f),
            ) {
                items(state.items) { o -> OrderRow(o, onClick = { onOpenOrder(o.id) }) }
                // The footer shows state.total exactly as it is and does not count items.size.
                item {
                    Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                        Text(
                            "—— 共 ${state.total} 条记录 ——",
                            color = textHint,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun OrderRow(order: Order, onClick: () -> Unit) {
    // The vertical padding comes before clickable, so the 6 dp gap between cards does not respond
    // to taps.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = surfaceCard,
        border = BorderStroke(1.dp, border),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(order.order_no, color = textMuted, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                OrderStatusTag(order.status)
            }
            Spacer(Modifier.height(6.dp))
            // isBlank also catches text that is only whitespace, so an empty or all-space company
            // shows the placeholder.
            Text(if (order.customer_company.isBlank()) "（未填写客户）" else order.customer_company, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // orEmpty treats a null list like an empty one, so no product line is drawn in either
            // case.
            val items = order.items.orEmpty()
            if (items.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    items.take(3).joinToString("  |  ") { "${it.product_name} × ${stripTrailingZeros(it.quantity)}" },
                    color = textMuted, fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // minOf stops substring from throwing when the text is shorter than 10 characters.
                // A 19-character value keeps its first 10 characters, and a 7-character value is
                // shown whole.
                Text(order.order_date.substring(0, minOf(10, order.order_date.length)), color = textHint, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                MoneyText(order.total_amount, 14.sp)
            }
        }
    }
}

// Shows a numeric quantity without trailing zeros; non-numeric text is returned unchanged.
private fun stripTrailingZeros(q: String): String {
    // toBigDecimalOrNull returns null for text that is not a number, which triggers the early
    // return of the original string.
    val decimal: BigDecimal = q.toBigDecimalOrNull() ?: return q
    // toPlainString avoids scientific notation. For example, stripping "100" gives 1E+2, which
    // prints here as "100".
    return decimal.stripTrailingZeros().toPlainString()
}
