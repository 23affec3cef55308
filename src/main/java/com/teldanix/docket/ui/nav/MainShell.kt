/*
 * Shows a main screen with a content area above a divider and a bottom navigation bar. The
 * selected tab is kept in local remembered state: the bar writes it and the content area reads it
 * to choose one screen. Callbacks for created orders and purchases and for logout go to the caller
 * unchanged. Menu routes also go up through onMenuOpen, except the home screen's create-order
 * route, which switches tabs, and the create screens' shortcuts, which send fixed route strings.
 */
package com.teldanix.docket.ui.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldanix.docket.ui.home.HomeScreen
import com.teldanix.docket.ui.order.CreateOrderScreen
import com.teldanix.docket.ui.profile.ProfileScreen
import com.teldanix.docket.ui.purchase.CreatePurchaseScreen
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.textMuted

/**
 * Bottom-nav shell that hosts the main tabs. The "create-order" menu entry
 * from the home screen switches to the order tab instead of navigating away.
 */
@Composable
fun MainShell(
    onMenuOpen: (route: String) -> Unit,
    onOrderCreated: (Long) -> Unit,
    onPurchaseCreated: (Long) -> Unit,
    onLoggedOut: () -> Unit,
) {
    // remember keeps the tab only while this composable stays in the composition, so the shell
    // starts on HOME again after it is recreated.
    var tab by remember { mutableStateOf(Tab.HOME) }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        // weight(1f) gives the content whatever height is left after the divider and bar are
        // measured, so the bar stays visible.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Only the selected screen is composed, so switching tabs drops any state the previous
            // screen remembered.
            when (tab) {
                // For example, route "product" calls onMenuOpen("product"), but "create-order"
                // only sets tab and navigates nowhere.
                Tab.HOME -> HomeScreen(
                    onMenuOpen = { route ->
                        if (route == "create-order") tab = Tab.CREATE_ORDER
                        else onMenuOpen(route)
                    },
                    onLoggedOut = onLoggedOut,
                )
                // This tab always opens a blank order rather than editing an existing one.
                Tab.CREATE_ORDER -> CreateOrderScreen(
                    onCreated = onOrderCreated,
                    onGoToProducts = { onMenuOpen("product") },
                    onGoToCustomers = { onMenuOpen("customer") },
                )
                // Works like the order tab, but the third shortcut sends route "supply" rather
                // than "customer".
                Tab.CREATE_PURCHASE -> CreatePurchaseScreen(
                    onCreated = onPurchaseCreated,
                    onGoToProducts = { onMenuOpen("product") },
                    onGoToSuppliers = { onMenuOpen("supply") },
                )
                Tab.PROFILE -> ProfileScreen(onLoggedOut = onLoggedOut)
            }
        }

        HorizontalDivider(color = border)
        NavigationBar(
            containerColor = surfaceCard,
            tonalElevation = 0.dp,
        ) {
            // Each Tab entry becomes one item, in declaration order. The transparent indicator
            // means selection shows only through the teal icon and label.
            Tab.entries.forEach { t ->
                NavigationBarItem(
                    selected = tab == t,
                    onClick = { tab = t },
                    icon = { Icon(t.icon, contentDescription = null, modifier = Modifier.size(22.dp)) },
                    label = { Text(t.label, fontSize = 11.sp) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = teal,
                        selectedTextColor = teal,
                        indicatorColor = Color.Transparent,
                        unselectedIconColor = textMuted,
                        unselectedTextColor = textMuted,
                    ),
                )
            }
        }
    }
}
