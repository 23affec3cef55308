/*
 * Shows one purchase order read-only, with its state supplied by a view model keyed on the order
 * id. The screen collects that state and takes one of three paths: a spinner while loading, an
 * error message when no order is present, or a scrolling column of cards for the header, supplier,
 * line items, total and an optional note. The header's action passes the same id to the preview
 * callback. Two private helpers draw label/value rows and trim decimal quantities.
 */
package com.teldanix.docket.ui.purchase

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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

import com.teldanix.docket.ui.common.FormCard
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.MoneyText
import com.teldanix.docket.ui.common.Tag
import com.teldanix.docket.ui.common.formatAmount
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.tealMid
import com.teldanix.docket.ui.theme.textHint
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

/** 进货单详情：仅展示 */
@Composable
fun PurchaseDetailScreen(
    purchaseId: Long,
    onBack: () -> Unit,
    onPreview: (Long) -> Unit,
    vm: PurchaseDetailVM = viewModel(key = "purchase-$purchaseId", factory = PurchaseDetailVM.factory(purchaseId)),
) {
    // collectAsStateWithLifecycle collects the view model's state only while the lifecycle is at
    // least STARTED, so the screen stops updating when it is in the background.
    val st by vm.state.collectAsStateWithLifecycle()
    val o = st.order

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader("进货单", onBack = onBack, actionText = "预览", onAction = { onPreview(purchaseId) })

        // While loading, the spinner is emitted and the labeled return then leaves the outer
        // Column's content, so the error and detail branches below are skipped.
        if (st.loading) {
            Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = teal); return@Column
            }
        }
        // This is reached only when loading has finished; a null order shows the state's error or
        // a default message. The return also lets o be smart-cast to non-null for the rest of the
        // block.
        if (o == null) {
            Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                Text(st.error ?: "未能加载进货单", color = textMuted)
            }
            return@Column
        }

        // weight(1f) gives the scrolling body whatever height is left below the header.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // 1. 单据头
            Surface(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                shape = RoundedCornerShape(14.dp),
                color = surfaceCard,
                border = BorderStroke(1.dp, border),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(o.purchase_no, color = tealMid, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.weight(1f))
                        // Only a tax_inclusive value of exactly 1 counts as tax-included; any
                        // other value shows the tax-excluded label.
                        Tag(if (o.tax_inclusive == 1) "含税" else "不含税", kind = "blue")
                    }
                    Spacer(Modifier.height(6.dp))
                    // Keeps at most the first 10 characters, so a 19-character timestamp is cut
                    // down to its date part. A shorter string is kept whole, which avoids
                    // substring running past the end.
                    val d = o.purchase_date.substring(0, minOf(10, o.purchase_date.length))
                    Text("进货日期：$d", color = textMuted, fontSize = 12.sp)
                }
            }

            // 2. 供应商
            FormCard(title = "供应商") {
                KVRow("供应商", o.supplier_name)
            }

            // 3. 产品明细
            FormCard(title = "产品明细") {
                // A null item list is treated like an empty one, so both show the "无明细"
                // placeholder.
                val items = o.items.orEmpty()
                if (items.isEmpty()) {
                    Text("无明细", color = textHint, fontSize = 12.sp)
                } else {
                    items.forEachIndexed { idx, it ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.Top) {
                            Column(Modifier.weight(1f)) {
                                Text("${idx + 1}. ${it.product_name}", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                val sub = buildString {
                                    // The model prefix is added only when it is non-blank. With no
                                    // model, the line reads just "数量：3.5 件".
                                    if (!it.product_model.isNullOrBlank()) append("型号：${it.product_model} · ")
                                    append("数量：${stripTrailingZeros(it.quantity)} ${it.unit}")
                                }
                                Text(sub, color = textMuted, fontSize = 11.sp)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text("¥ ${formatAmount(it.unit_price)}", color = textMuted, fontSize = 11.sp)
                                // A missing subtotal is shown as "0" instead of being left blank.
                                MoneyText(it.subtotal ?: "0", fontSize = 13.sp)
                            }
                        }
                        // Dividers are drawn only between items, never after the last one.
                        if (idx != items.lastIndex) HorizontalDivider(color = border)
                    }
                }
            }

            // 4. 合计
            FormCard(title = "金额汇总") {
                // Only the label follows the tax flag; the same total_amount is shown in both
                // cases.
                KVRow(if (o.tax_inclusive == 1) "含税合计" else "不含税合计", "¥ ${formatAmount(o.total_amount)}")
            }

            // The note card appears only for a non-null, non-blank note.
            if (!o.note.isNullOrBlank()) {
                FormCard(title = "备注") { Text(o.note, color = textMuted, fontSize = 12.sp) }
            }

            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Puts the muted label on the left, and the weighted spacer pushes the value to the right edge.
 */
@Composable
private fun KVRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textMuted, fontSize = 12.sp)
        Spacer(Modifier.weight(1f))
        Text(value, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Parses the quantity as a BigDecimal, so "3.500" becomes "3.5". toPlainString avoids exponent
 * form: "100" strips to 1E+2 but prints as "100". Text that cannot be parsed is returned
 * unchanged.
 */
private fun stripTrailingZeros(q: String): String =
    q.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: q
