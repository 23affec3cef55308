/*
 * Builds the app's single navigation graph: it starts at the splash route and maps each string
 * route to a screen composable. Screens never hold the controller. They get callbacks, and the
 * lambdas here decide whether to push a route, pop back or reset the whole stack. Entry moves
 * (splash, login, onboarding, logout) clear the stack with popUpTo(0) inclusive. Feature screens
 * are pushed above main and leave with popBackStack. Detail and preview routes carry a Long id,
 * and navigate needs the strings from the Routes helpers to match one of these patterns.
 */
package com.teldanix.docket.ui.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.company.CompanyScreen
import com.teldanix.docket.ui.customer.CustomerScreen
import com.teldanix.docket.ui.employee.EmployeeScreen
import com.teldanix.docket.ui.login.LoginScreen
import com.teldanix.docket.ui.onboarding.OnboardingScreen
import com.teldanix.docket.ui.order.OrderDetailScreen
import com.teldanix.docket.ui.order.OrderListScreen
import com.teldanix.docket.ui.preview.PreviewKind
import com.teldanix.docket.ui.preview.PreviewScreen
import com.teldanix.docket.ui.product.ProductScreen
import com.teldanix.docket.ui.purchase.PurchaseDetailScreen
import com.teldanix.docket.ui.purchase.PurchaseListScreen
import com.teldanix.docket.ui.splash.SplashScreen
import com.teldanix.docket.ui.supplier.SupplierScreen
import com.teldanix.docket.ui.supplier.SupplyHubScreen
import com.teldanix.docket.ui.template.TemplateScreen
import com.teldanix.docket.ui.update.CrashGate
import com.teldanix.docket.ui.update.UpdateGate

@Composable
fun AppNav() {
    // The controller is remembered across recompositions, so the back stack outlives them, and
    // every callback below closes over this one instance.
    val nav = rememberNavController()
    // CrashGate and UpdateGate are emitted alongside the NavHost on every composition of AppNav,
    // whatever route is current.
    CrashGate()
    UpdateGate()
    // Splash is the start destination, so a cold launch and every return from login pass through
    // it.
    NavHost(navController = nav, startDestination = "splash") {
        composable("splash") {
            // Popping up to 0 inclusive empties the back stack before the push, so the new screen
            // has nothing beneath it to go back to.
            SplashScreen(
                onGoLogin = { nav.navigate("login") { popUpTo(0) { inclusive = true } } },
                onGoHome = { nav.navigate("main") { popUpTo(0) { inclusive = true } } },
                onGoOnboarding = { nav.navigate("onboarding") { popUpTo(0) { inclusive = true } } }
            )
        }
        composable("login") {
            // After login the app goes back to splash rather than main, so splash again chooses
            // between home, onboarding and login.
            LoginScreen(onLoggedIn = { nav.navigate("splash") { popUpTo(0) { inclusive = true } } })
        }
        composable("onboarding") {
            OnboardingScreen(
                onDone = { nav.navigate("main") { popUpTo(0) { inclusive = true } } },
                onLoggedOut = { nav.navigate("login") { popUpTo(0) { inclusive = true } } }
            )
        }
        composable("main") {
            // MainShell reports menu picks as route strings. The when forwards eight known keys
            // unchanged and silently ignores any other value. Created orders and purchases open
            // their detail screens above main.
            MainShell(
                onMenuOpen = { route ->
                    when (route) {
                        "template" -> nav.navigate("template")
                        "export" -> nav.navigate("export")
                        "supply" -> nav.navigate("supply")
                        "product" -> nav.navigate("product")
                        "order" -> nav.navigate("order")
                        "customer" -> nav.navigate("customer")
                        "company" -> nav.navigate("company")
                        "employee" -> nav.navigate("employee")
                    }
                },
                onOrderCreated = { id -> nav.navigate(Routes.orderDetail(id)) },
                onPurchaseCreated = { id -> nav.navigate(Routes.purchaseDetail(id)) },
                onLoggedOut = { nav.navigate("login") { popUpTo(0) { inclusive = true } } }
            )
        }
        composable("product") {
            ProductScreen(onBack = { nav.popBackStack() })
        }
        composable("order") {
            OrderListScreen(
                onBack = { nav.popBackStack() },
                onOpenOrder = { id -> nav.navigate(Routes.orderDetail(id)) }
            )
        }
        composable("company") {
            CompanyScreen(onBack = { nav.popBackStack() })
        }
        composable("customer") {
            CustomerScreen(onBack = { nav.popBackStack() })
        }
        composable("employee") {
            EmployeeScreen(onBack = { nav.popBackStack() })
        }
        // Supply hub sits between main and its two lists, so Back from suppliers or purchases
        // returns to the hub.
        composable("supply") {
            SupplyHubScreen(
                onBack = { nav.popBackStack() },
                onSuppliers = { nav.navigate("supplier") },
                onPurchases = { nav.navigate("purchase-list") }
            )
        }
        composable("supplier") {
            SupplierScreen(onBack = { nav.popBackStack() })
        }
        composable("purchase-list") {
            PurchaseListScreen(
                onBack = { nav.popBackStack() },
                onOpen = { id -> nav.navigate(Routes.purchaseDetail(id)) }
            )
        }
        // LongType makes the path segment parse as a Long. If arguments is null, the id falls back
        // to 0 and the screen receives 0.
        composable(
            "order-detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) { backStack ->
            val id = backStack.arguments?.getLong("id") ?: 0L
            // Preview is pushed above the detail screen, so Back from preview lands on that same
            // detail.
            OrderDetailScreen(
                orderId = id,
                onBack = { nav.popBackStack() },
                onPreview = { pid -> nav.navigate(Routes.previewOrder(pid)) }
            )
        }
        composable(
            "purchase-detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) { backStack ->
            val id = backStack.arguments?.getLong("id") ?: 0L
            // Mirrors the order detail wiring, with purchase routes and ids.
            PurchaseDetailScreen(
                purchaseId = id,
                onBack = { nav.popBackStack() },
                onPreview = { pid -> nav.navigate(Routes.previewPurchase(pid)) }
            )
        }
        // Orders and purchases share PreviewScreen, and only the route prefix and kind differ. For
        // example, preview/purchase/7 reaches the purchase branch below with kind PURCHASE and id
        // 7.
        composable(
            "preview/order/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) { backStack ->
            PreviewScreen(
                kind = PreviewKind.ORDER,
                id = backStack.arguments?.getLong("id") ?: 0L,
                onBack = { nav.popBackStack() }
            )
        }
        composable(
            "preview/purchase/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) { backStack ->
            PreviewScreen(
                kind = PreviewKind.PURCHASE,
                id = backStack.arguments?.getLong("id") ?: 0L,
                onBack = { nav.popBackStack() }
            )
        }
        composable("template") {
            TemplateScreen(onBack = { nav.popBackStack() })
        }
        // Export, reached from the main menu, shows the generic header-and-hint screen defined
        // below instead of a dedicated screen.
        composable("export") {
            Stub(title = "数据导出", onBack = { nav.popBackStack() })
        }
    }
}

/**
 * Fills the screen with a column: the gradient header, whose back action is the caller's onBack,
 * and a fixed hint text under it.
 */
@Composable
private fun Stub(title: String, onBack: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            GradientHeader(title = title, onBack = onBack)
            EmptyHint("此功能将在下一个迭代里完成")
        }
    }
}
