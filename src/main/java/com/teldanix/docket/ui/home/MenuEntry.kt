/*
 * Defines the fixed list of workbench shortcuts and lays them out as a grid with four tiles per
 * row. Each entry pairs a route key with a label, an icon and a tint. Tapping a tile hands only
 * its key to the caller's onOpen, which alone decides where to navigate. The list order sets the
 * grid order, filled left to right and top to bottom.
 */
package com.teldanix.docket.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.filled.ViewQuilt
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldanix.docket.ui.theme.accent
import com.teldanix.docket.ui.theme.tealDark
import com.teldanix.docket.ui.theme.tealMid
import com.teldanix.docket.ui.theme.textPrimary

/**
 * One tile: key is the value onOpen receives, label and icon are shown, and tint colours only the
 * icon.
 */
private data class MenuEntry(
    val key:   String,
    val label: String,
    val icon:  ImageVector,
    val tint:  Color,
)

// Keys are the routes MainShell and AppNav handle; "create-order" switches to the 开单 tab.
private val menuEntries = listOf(
    MenuEntry("create-order", "开单", Icons.Default.Description, tealMid),
    MenuEntry("order", "开单记录", Icons.AutoMirrored.Filled.ReceiptLong, tealMid),
    MenuEntry("customer", "客户管理", Icons.Default.People, tealDark),
    MenuEntry("product", "产品管理", Icons.Default.Inventory2, tealDark),
    MenuEntry("supply", "供应管理", Icons.Default.Inventory, accent),
    MenuEntry("company", "我的公司", Icons.Default.Business, accent),
    MenuEntry("employee", "员工管理", Icons.Default.Badge, tealMid),
    MenuEntry("template", "模板管理", Icons.AutoMirrored.Filled.ViewQuilt, tealDark),
    MenuEntry("export", "数据导出", Icons.Default.FileDownload, accent),
)

/** 工作台菜单：每行 4 个入口，点击把入口的 key 交给 onOpen。 */
@Composable
internal fun MenuGrid(onOpen: (String) -> Unit) {
    Column {
        // chunked(4) splits the nine entries into rows of 4, 4 and 1, so the last row holds only
        // the export entry and gets three padding spacers.
        menuEntries.chunked(4).forEach { row ->
            Row(Modifier.padding(vertical = 6.dp)) {
                // Each tile's weight(1f) shares the row width equally among four slots. clickable
                // comes before padding, so the padded area around the icon and label also responds
                // to taps.
                row.forEach { e ->
                    Column(
                        Modifier.weight(1f).clickable { onOpen(e.key) }.padding(vertical = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The icon has no content description; the label Text below is the only
                        // text on the tile.
                        Icon(e.icon, contentDescription = null, tint = e.tint, modifier = Modifier.size(28.dp))
                        Spacer(Modifier.height(6.dp))
                        Text(e.label, color = textPrimary, fontSize = 12.sp)
                    }
                }
                // Pads a short last row so its entries keep the same width as the others.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
