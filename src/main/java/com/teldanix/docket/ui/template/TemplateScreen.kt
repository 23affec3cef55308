/*
 * Shows the server-side print template list. TemplateScreen reads TemplateVM's state flow and
 * picks one of three views: a spinner while loading, an empty hint, or a scrolling list of
 * TemplateRow cards followed by a fixed hint text. TemplateRow draws one Template as a bordered
 * card and uses docTypeLabel to turn its doc_type code into a display label. A separate notice
 * lambda for use inside a lazy list is also defined here.
 */
package com.teldanix.docket.ui.template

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import com.teldanix.docket.data.api.Template
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.Tag
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.tealDark
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

@Composable
internal fun TemplateScreen(onBack: () -> Unit, vm: TemplateVM = viewModel(factory = TemplateVM.factory)) {
    // Each new state value from the view model triggers recomposition, and collection pauses while
    // the screen's lifecycle is below STARTED.
    val s by vm.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader("模板管理", onBack = onBack)
        // Branch order matters: loading wins even when items are present. An error message appears
        // only when the list is empty. If there is an error but items are present, the list is
        // shown and the error is not.
        when {
            s.loading -> Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = teal) }
            s.items.isEmpty() -> EmptyHint(s.error ?: "暂无模板")
            else -> LazyColumn(Modifier.padding(16.dp).weight(1f)) {
                items(s.items) { TemplateRow(it) }
                // This single trailing item always comes after the last template row.
                item {
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "提示：打印预览时可在订单详情页选择本机任意模板；上方列表是服务器侧的模板定义（Phase 2.x 支持远程下发）",
                        color = textMuted, fontSize = 11.sp, lineHeight = 16.sp
                    )
                }
            }
        }
    }
}

@Composable
internal fun TemplateRow(t: Template) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp), color = surfaceCard,
        border = BorderStroke(1.dp, border)
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(t.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                // Only the exact value 1 shows the tag, so 0 or any other number leaves the row
                // without it.
                if (t.is_default == 1) Tag("默认", "green")
            }
            Spacer(Modifier.height(4.dp))
            Text("用于：${docTypeLabel(t.doc_type)}", color = textMuted, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            // This description is the same for every template and is not built from any field of
            // t.
            Text("标准销售单版式 · 含合计行、人民币大写、纳税信息条、销售员/复核/客户签收三签字栏",
                color = tealDark.copy(alpha = 0.85f), fontSize = 11.sp, lineHeight = 16.sp)
        }
    }
}

/**
 * Known codes map to labels, and any other code is shown as it is. For example, "quote" becomes
 * the quote label, while an unknown "refund" displays as "refund".
 */
private fun docTypeLabel(t: String): String = when (t) {
    "order" -> "销售单 / 出货单"
    "quote" -> "报价单"
    "purchase" -> "进货单"
    else -> t
}

// 模板列表末尾的说明条目
internal val templateNoticeItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
    Text(
        text = "当前内测期间仅提供「标准销售单」一套预置模板。\n后续将支持上传 logo、自定义颜色、底部条款等。",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        color = textMuted,
        fontSize = 11.sp,
        lineHeight = 18.sp,
    )
}
