package com.teldanix.docket.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.teldanix.docket.ui.common.formatAmount
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

/** 工作台：公司与当前用户、经营数据、功能入口。 */
@Composable
fun HomeScreen(
    onMenuOpen: (route: String) -> Unit,
    onLoggedOut: () -> Unit,
    vm: HomeVM = viewModel(factory = HomeVM.factory),
) {
    val s by vm.state.collectAsStateWithLifecycle()
    // Reloads each time the screen enters composition, so figures changed elsewhere show.
    LaunchedEffect(Unit) { vm.refresh() }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader(s.company?.name ?: "工作台", actionText = "退出", onAction = { vm.logout(onLoggedOut) })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp)) {
            s.user?.let { u -> Text("${u.name} · ${u.phone}", color = textMuted, fontSize = 12.sp) }
            s.error?.let { err ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(err, color = MaterialTheme.colorScheme.error, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = { vm.refresh() }) { Text("重试") }
                }
            }
            s.stats?.let { st ->
                FormCard("经营概况") {
                    Row {
                        StatCell("今日开单", formatAmount(st.today_amount), Modifier.weight(1f))
                        StatCell("本月订单额", formatAmount(st.month_order_amount), Modifier.weight(1f))
                        StatCell("本月利润", formatAmount(st.month_profit), Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(10.dp))
                    Row {
                        StatCell("产品数", st.product_count.toString(), Modifier.weight(1f))
                        StatCell("客户数", st.customer_count.toString(), Modifier.weight(1f))
                        StatCell("供应商数", st.supplier_count.toString(), Modifier.weight(1f))
                    }
                }
            }
            FormCard("常用功能") { MenuGrid(onMenuOpen) }
        }
    }
}

@Composable
private fun StatCell(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        Text(label, color = textMuted, fontSize = 11.sp)
        Spacer(Modifier.height(4.dp))
        Text(value, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
