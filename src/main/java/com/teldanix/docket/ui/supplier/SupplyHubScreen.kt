/*
 * Draws the supply hub: a header with a back action and two tappable cards, one for suppliers and
 * one for purchase records. Navigation is left to the caller. Each card only invokes the callback
 * it was handed, and HubEntry builds both cards the same way.
 */
package com.teldanix.docket.ui.supplier

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

/** 供应管理：供应商管理与进货记录两个入口。 */
@Composable
fun SupplyHubScreen(onBack: () -> Unit, onSuppliers: () -> Unit, onPurchases: () -> Unit) {
    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader("供应管理", onBack = onBack)
        Column(Modifier.padding(16.dp)) {
            // The cards appear in call order, spaced by the vertical padding inside HubEntry.
            HubEntry("供应商管理", "维护供应商、联系人与账期", onSuppliers)
            HubEntry("进货记录", "查看已登记的进货单", onPurchases)
        }
    }
}

/**
 * One card: title and description stacked on the left, a chevron on the right, and the whole
 * surface clickable.
 */
@Composable
private fun HubEntry(title: String, desc: String, onClick: () -> Unit) {
    // clickable comes after padding in the modifier chain, so the 6dp gap above and below each
    // card is not part of the tap area.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp), color = surfaceCard, border = BorderStroke(1.dp, border),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weighted children are measured after the rest, so this column gets whatever width
            // the chevron leaves, and long text wraps there.
            Column(Modifier.weight(1f)) {
                Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(desc, color = textMuted, fontSize = 12.sp)
            }
            // A Spacer with no size but 4dp padding on every side is 8dp wide, which keeps the
            // text apart from the chevron.
            Spacer(Modifier.padding(4.dp))
            Text("›", color = textMuted, fontSize = 20.sp)
        }
    }
}
