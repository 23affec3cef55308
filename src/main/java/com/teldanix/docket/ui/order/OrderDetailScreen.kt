/*
 * Shows one shipping order held by OrderDetailVM and lets the user complete or void it.
 * OrderDetailScreen reads the VM state and draws a spinner, a message, or a scrolling detail page
 * with header, customer, items, totals, note and actions. A status change starts in
 * StatusActionBar, passes up through onChange to vm.changeStatus, and that call's callback shows a
 * Toast. VoidButton puts a confirmation dialog in front of its click. KVRow and stripTrailingZeros
 * format the rows and quantities.
 */
package com.teldanix.docket.ui.order

import android.widget.Toast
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.data.api.Order
import com.teldanix.docket.data.api.OrderItem
import com.teldanix.docket.ui.common.FormCard
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.MoneyText
import com.teldanix.docket.ui.common.OrderStatusTag
import com.teldanix.docket.ui.common.formatAmount
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.tealMid
import com.teldanix.docket.ui.theme.textHint
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

/**
 * The ViewModel is keyed by "order-$orderId", so order 42 and order 43 get separate instances in
 * the store, each built by the factory for its own id.
 */
@Composable
fun OrderDetailScreen(
    orderId: Long,
    onBack: () -> Unit,
    onPreview: (Long) -> Unit,
    vm: OrderDetailVM = viewModel(key = "order-$orderId", factory = OrderDetailVM.factory(orderId)),
) {
    // Collection pauses while the lifecycle is below STARTED, and every new state emission
    // recomposes the screen.
    val state by vm.state.collectAsStateWithLifecycle()
    // Copying the order into a local val lets the else branch below use it as non-null without
    // extra checks.
    val o = state.order
    // The context is captured during composition because the Toast callback runs later, outside
    // composition, where LocalContext cannot be read.
    val ctx = LocalContext.current

    Column(Modifier.fillMaxSize().background(bgPage)) {
        // The preview action only needs orderId, so it works while the order is loading or has
        // failed to load.
        GradientHeader(
            title = "出货单",
            onBack = onBack,
            actionText = "预览",
            onAction = { onPreview(orderId) },
        )

        // Loading is checked first, so the spinner replaces any order already present until
        // loading ends.
        when {
            state.loading -> Box(
                Modifier.fillMaxWidth().padding(top = 48.dp),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(color = teal) }
            // With no order and no error text, the fixed fallback message is shown.
            o == null -> Box(
                Modifier.fillMaxWidth().padding(top = 48.dp),
                contentAlignment = Alignment.Center
            ) { Text(state.error ?: "未能加载订单", color = textMuted) }
            else -> Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // 顶部状态条
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = surfaceCard,
                    border = BorderStroke(1.dp, border),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(o.order_no, fontSize = 16.sp, color = tealMid, fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.weight(1f))
                            OrderStatusTag(o.status)
                        }
                        Spacer(Modifier.height(6.dp))
                        // This keeps at most the first 10 characters: a 19-character timestamp is
                        // cut to 10, and a shorter string is shown whole, so substring cannot go
                        // out of range.
                        Text("开单日期：${o.order_date.substring(0, minOf(10, o.order_date.length))}", fontSize = 12.sp, color = textMuted)
                    }
                }

                FormCard("客户信息") {
                    // The company field is read as non-null, while contact and phone may be null.
                    // Null or blank values all show a dash.
                    KVRow("客户公司", o.customer_company.ifBlank { "—" })
                    KVRow("联系人", o.customer_contact?.takeIf { it.isNotBlank() } ?: "—")
                    KVRow("联系电话", o.customer_phone?.takeIf { it.isNotBlank() } ?: "—")
                }

                FormCard("产品明细") {
                    // A null item list is drawn the same as an empty one.
                    val items = o.items ?: emptyList()
                    if (items.isEmpty()) Text("无明细", fontSize = 12.sp, color = textHint)
                    else items.forEachIndexed { i, item ->
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Column(Modifier.weight(1f)) {
                                // Row numbers are 1-based, from the forEachIndexed index.
                                Text("${i + 1}. ${item.product_name}", fontSize = 13.sp, fontWeight = FontWeight.Medium, color = textPrimary)
                                // The model segment and its separator appear only when a model is
                                // present. The quantity goes through stripTrailingZeros, so
                                // "3.500" shows as "3.5".
                                val sub = buildString {
                                    if (!item.product_model.isNullOrBlank()) append("型号：${item.product_model} · ")
                                    append("数量：${stripTrailingZeros(item.quantity)} ${item.unit}")
                                }
                                Text(sub, fontSize = 11.sp, color = textMuted)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text("¥ ${formatAmount(item.unit_price)}", fontSize = 11.sp, color = textMuted)
                                // A missing subtotal is shown as "0" and not left blank.
                                MoneyText(item.subtotal ?: "0", fontSize = 13.sp)
                            }
                        }
                        // Dividers go only between rows, never after the last one.
                        if (i != items.lastIndex) HorizontalDivider(color = border)
                    }
                }

                FormCard("金额汇总") {
                    // Only the value 1 selects the tax-inclusive label. Any other value, including
                    // 0, shows the tax-exclusive label.
                    KVRow(if (o.tax_inclusive == 1) "含税合计" else "不含税合计", "¥ ${formatAmount(o.total_amount)}")
                }
                // The note card is left out entirely when the note is null or blank.
                if (!o.note.isNullOrBlank()) {
                    FormCard("备注") { Text(o.note, fontSize = 12.sp, color = textMuted) }
                }

                // 状态动作条
                Spacer(Modifier.height(6.dp))
                // The Toast text depends on the status that comes back from changeStatus. Any
                // value other than "completed" or "void" gets the generic text.
                StatusActionBar(
                    currentStatus = o.status,
                    updating = state.updating,
                    onChange = { s ->
                        vm.changeStatus(s) { newStatus ->
                            val msg = when (newStatus) {
                                "completed" -> "订单已完成"
                                "void" -> "订单已作废"
                                else -> "已更新"
                            }
                            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
                        }
                    }
                )
                // The error shown here appears below the actions while an order is displayed, for
                // example after a failed status change.
                if (state.error != null) {
                    Spacer(Modifier.height(6.dp))
                    Text(state.error!!, fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
                }
                Spacer(Modifier.height(40.dp))
            }
        }
    }
}

/**
 * The weighted spacer pushes the value to the right edge, so labels line up on the left.
 */
@Composable
private fun KVRow(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, fontSize = 12.sp, color = textMuted)
        Spacer(Modifier.weight(1f))
        Text(value, fontSize = 13.sp, fontWeight = FontWeight.Medium, color = textPrimary)
    }
}

/**
 * Button choice by status: "pending" and "shipped" show Complete and Void. "completed" and "void"
 * show only text. Any other status falls to the empty branch and shows only Void. Both buttons are
 * disabled while an update is in progress.
 */
@Composable
private fun StatusActionBar(
    currentStatus: String,
    updating: Boolean,
    onChange: (String) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // 待出货 / 已出货：显示「完成」
        // 已完成 / 已作废：只显示状态文字
        when (currentStatus) {
            "pending", "shipped" -> {
                ActionButton(
                    icon = Icons.Default.TaskAlt,
                    label = "完成",
                    enabled = !updating,
                    modifier = Modifier.weight(1f),
                    onClick = { onChange("completed") },
                )
            }
            "completed" -> Text("订单已完成", fontSize = 12.sp, color = textMuted, modifier = Modifier.weight(1f).padding(top = 12.dp))
            "void" -> Text("订单已作废", fontSize = 12.sp, color = textMuted, modifier = Modifier.weight(1f).padding(top = 12.dp))
            else -> {}
        }
        // This condition excludes only the two final states, so statuses outside the when above
        // still get a Void button.
        if (currentStatus != "completed" && currentStatus != "void") {
            VoidButton(enabled = !updating, onClick = { onChange("void") })
        }
    }
}

/**
 * The corner radius of 23dp is half the 46dp height, which gives the button a pill shape.
 */
@Composable
private fun ActionButton(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(46.dp),
        enabled = enabled,
        shape = RoundedCornerShape(23.dp),
        colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = Color.White),
    ) {
        // The icon has no content description; the label text beside it carries the meaning.
        Icon(icon, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A click on the outlined button only opens the dialog. onClick runs only after the user confirms.
 */
@Composable
private fun VoidButton(enabled: Boolean, onClick: () -> Unit) {
    // The dialog flag lives in this composable through remember, so each VoidButton keeps its own
    // open state.
    var confirm by remember { mutableStateOf(false) }
    OutlinedButton(
        onClick = { confirm = true },
        modifier = Modifier.height(46.dp),
        enabled = enabled,
        shape = RoundedCornerShape(23.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.error,
        ),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.error),
    ) { Text("作废", fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }

    if (confirm) {
        // Dismissing the dialog or tapping Cancel only clears the flag. Confirming clears the flag
        // first and then calls onClick.
        AlertDialog(
            onDismissRequest = { confirm = false },
            title = { Text("作废订单") },
            text = { Text("作废后订单不可恢复，确定作废？") },
            confirmButton = { TextButton(onClick = { confirm = false; onClick() }) { Text("作废", color = MaterialTheme.colorScheme.error) } },
            dismissButton = { TextButton(onClick = { confirm = false }) { Text("取消") } },
        )
    }
}

/**
 * Non-numeric input is returned unchanged. toPlainString stops exponent notation: "100.00" strips
 * to 1E+2 and prints as "100".
 */
private fun stripTrailingZeros(q: String): String {
    val bd = q.toBigDecimalOrNull() ?: return q
    return bd.stripTrailingZeros().toPlainString()
}
