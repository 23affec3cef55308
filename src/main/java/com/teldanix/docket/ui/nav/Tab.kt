/*
 * Enumerates four tabs, HOME first and PROFILE last, in the order that values() returns them. Each
 * entry carries a string key, a display label and a Material filled icon vector.
 */
package com.teldanix.docket.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

enum class Tab(val key: String, val label: String, val icon: ImageVector) {
    HOME("home", "工作台", Icons.Default.Dashboard),
    CREATE_ORDER("create-order", "开单", Icons.Default.Description),
    CREATE_PURCHASE("create-purchase", "进货", Icons.Default.Inventory),
    PROFILE("profile", "我的", Icons.Default.Person),
}
