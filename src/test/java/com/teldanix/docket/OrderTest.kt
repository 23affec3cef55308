/*
 * Covers creating a sales order on the 开单 tab, filtering the order list, changing an order's
 * status from its detail screen, and previewing and sharing an order. Customers, products and
 * orders are mostly made ahead through the account's api with the Account.customer and
 * Account.order helpers. The app is then launched with the account token, so the screens load that
 * data. Detail tests reach their screen through openDetail, which launches the app, opens the list
 * and taps the customer. The preview test swaps in a WebView shadow so that its screenshot has a
 * height.
 */
package com.teldanix.docket

import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.teldanix.docket.data.api.Customer
import com.teldanix.docket.data.api.CustomerReq
import com.teldanix.docket.data.api.Order
import com.teldanix.docket.data.api.OrderItemReq
import com.teldanix.docket.data.api.OrderReq
import com.teldanix.docket.data.api.OrderStatusReq
import com.teldanix.docket.data.api.ProductReq
import com.teldanix.docket.data.wechat.WechatShare
import com.teldanix.docket.ui.preview.PreviewKind
import com.teldanix.docket.ui.preview.PreviewVM
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/** Jobs 8-11: create an order, the order list, the order detail and the preview. */
class OrderTest : AppTest() {
    /**
     * Creates an order-type customer with a fixed contact and phone, which the create test expects
     * to see once the customer is picked.
     */
    private fun Account.customer(name: String): Customer =
        runBlocking { api.createCustomer(CustomerReq("order", name, "王五", "13800000001")).data!! }

    /**
     * Every order has one line of 2 × 50.00, so its total is 100.00; any status other than pending
     * is set by a second call after creation.
     */
    private fun Account.order(customer: String, status: String = "pending", qty: String = "2"): Order = runBlocking {
        val o = api.createOrder(OrderReq(null, customer, order_date = LocalDate.now().toString(), note = "周五前送达",
            items = listOf(OrderItemReq(product_name = "水泵", product_model = "QB-60", quantity = qty, unit_price = "50.00")))).data!!
        if (status != "pending") api.updateOrderStatus(o.id, OrderStatusReq(status))
        o
    }

    private fun openOrderTab() {
        waitForText("常用功能")
        // Two nodes read 开单, and the last one is the tab that opens the new order form.
        rule.onAllNodesWithText("开单").onLast().performClick()
        waitForText("新建出货单")
    }

    @Test
    fun createOrderSavesTheLinesAndOpensTheDetail() {
        val account = register()
        account.customer("甲公司")
        runBlocking {
            account.api.createProduct(ProductReq("产品A", model = "A-1", unit_price = "50.00"))
            account.api.createProduct(ProductReq("产品B", unit_price = "20", unit = "米"))
        }
        launchWith(account.token)
        openOrderTab()
        pick("从仓库选已维护的客户", "甲公司")
        waitForText("王五")
        waitForText("13800000001")
        pick("选择产品", "产品A")
        // Quantity fields are picked by index in line order: index 0 is 产品A and index 1 is 产品B.
        rule.onAllNodesWithText("数量")[0].performTextReplacement("2")
        rule.onNodeWithText("＋ 添加产品").performClick()
        pick("选择产品", "产品B")
        // Typing 1.5x- must leave 1.5. Then 产品A at 2 × 50.00 = 100.00 plus 产品B at 1.5 × 20 = 30.00
        // gives ¥ 130.00.
        rule.onAllNodesWithText("数量")[1].performTextReplacement("1.5x-")
        waitForText("1.5")
        waitForText("100.00")
        waitForText("30.00")
        waitForText("¥ 130.00")
        // Switching to 不含税 is what the stored tax_inclusive of 0 checks.
        rule.onNodeWithText("不含税").performClick()
        scrollToEnd()
        rule.onNodeWithText("保存并生成").performClick()
        waitForText("开单日期", substring = true)
        val saved = runBlocking { account.api.orders().data!!.items.single() }
        waitForText(saved.order_no)
        assertEquals(0, saved.tax_inclusive)
        assertEquals("130.00", saved.total_amount)
        // 产品B was created without a model, so its stored line has a null model.
        assertEquals(listOf("产品A" to "A-1", "产品B" to null), saved.items!!.map { it.product_name to it.product_model })
        rule.onNodeWithText("‹").performClick()
        waitGone(saved.order_no)
        waitForText("130.00") // 工作台's 今日开单, reloaded
        // Coming back to the tab gives a blank form; the lines of the saved order are not kept.
        openOrderTab()
        waitForText("从仓库选已维护的客户") // a blank order
        assertTrue(rule.onAllNodesWithText("产品A").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun createOrderRefusesMissingCustomerOrLines() {
        val account = register()
        account.customer("乙公司")
        launchWith(account.token)
        openOrderTab()
        scrollToEnd()
        // Saving with no customer is refused first; once a customer is picked, saving with no
        // product line is refused next.
        rule.onNodeWithText("保存并生成").performClick()
        waitForText("请先选择订购客户")
        pick("从仓库选已维护的客户", "乙公司")
        scrollToEnd()
        rule.onNodeWithText("保存并生成").performClick()
        waitForText("请至少添加一条有效产品明细")
    }

    @Test
    fun emptyBannersLeadToProductsAndCustomers() {
        launchAsAdmin()
        openOrderTab()
        waitForText("尚未添加产品")
        waitForText("尚未添加订购客户")
        rule.onAllNodesWithText("去添加")[0].performClick()
        waitForText("搜索产品名称/型号")
        rule.onNodeWithText("‹").performClick()
        openOrderTab()
        rule.onAllNodesWithText("去添加")[1].performClick()
        waitForText("搜索客户名/联系人/电话")
    }

    private fun openOrderList() {
        openMenu("开单记录")
        waitForText("搜索公司/产品")
    }

    @Test
    fun orderListFiltersByStatusAndSearch() {
        val account = register()
        account.order("东方机电")
        account.order("西城五金")
        account.order("南山建材", status = "completed")
        launchWith(account.token)
        openOrderList()
        // Three orders were made, and the pending and completed ones are all counted under the
        // default tab.
        waitForText("—— 共 3 条记录 ——")
        rule.onAllNodesWithText("已完成")[0].performClick()
        waitForText("—— 共 1 条记录 ——")
        waitForText("南山建材")
        rule.onNodeWithText("全部").performClick()
        rule.onNode(hasText("搜索公司/产品")).performTextInput("西城")
        waitGone("南山建材") // the completed tab's list also counts one
        waitForText("—— 共 1 条记录 ——")
        rule.onNodeWithText("西城五金").performClick()
        waitForText("开单日期", substring = true)
        waitForText("周五前送达")
    }

    /**
     * Launches fresh each time, so the detail screen loads the order from the server rather than
     * from an earlier screen.
     */
    private fun openDetail(account: Account, customer: String) {
        launchWith(account.token)
        openOrderList()
        waitForText(customer).performClick()
        waitForText("开单日期", substring = true)
    }

    @Test
    fun orderDetailCompletesAnOrder() {
        val account = register()
        account.order("完成测试")
        openDetail(account, "完成测试")
        waitForText("1. 水泵")
        waitForText("型号：QB-60", substring = true)
        waitForText("¥ 100.00")
        rule.onNodeWithText("完成").performClick()
        waitForText("已完成")
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast())
        waitForText("订单已完成")
        // Once an order is completed, the void action is no longer offered.
        assertTrue(rule.onAllNodesWithText("作废").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun orderDetailVoidsAfterConfirming() {
        val account = register()
        val order = account.order("作废测试")
        openDetail(account, "作废测试")
        rule.onNodeWithText("作废").performClick()
        waitForText("作废订单")
        // Cancelling the confirm dialog leaves the order pending on the server.
        rule.onNodeWithText("取消").performClick()
        waitGone("作废订单")
        assertEquals("pending", runBlocking { account.api.order(order.id).data!!.status })
        rule.onNodeWithText("作废").performClick()
        waitForText("作废订单")
        // With the dialog open, two nodes read 作废, and the last one is clicked to confirm.
        rule.onAllNodesWithText("作废").onLast().performClick()
        waitForText("已作废")
        assertEquals("订单已作废", ShadowToast.getTextOfLatestToast())
        assertEquals("void", runBlocking { account.api.order(order.id).data!!.status })
    }

    @Test
    fun refusedStatusChangeShowsTheServersError() {
        val account = register()
        val order = account.order("拒绝测试")
        openDetail(account, "拒绝测试")
        // The order is voided through the api while the screen still offers 完成, so tapping it must
        // bring back the server's refusal message.
        runBlocking { account.api.updateOrderStatus(order.id, OrderStatusReq("void")) }
        rule.onNodeWithText("完成").performClick()
        waitForText("订单已作废，不能再变更状态")
    }

    /** Robolectric's WebView lays out no page; this one reports a page 1000 CSS px tall. */
    @Implements(WebView::class)
    class LaidOutWebView : ShadowWebView() {
        /**
         * The reported 1000 is what the capture's height is checked against, after scaling by
         * density.
         */
        @Implementation
        protected fun getContentHeight(): Int = 1000
    }

    @Test
    @Config(shadows = [LaidOutWebView::class])
    fun previewShowsTheOrdersHtmlAndSharesToWechat() {
        val account = register()
        val order = account.order("预览测试")
        openDetail(account, "预览测试")
        rule.onNodeWithText("预览").performClick()
        waitForText("出货单预览")
        // Retries until the preview html contains the order number, since the page content arrives
        // after the screen opens.
        await { previewHtml()?.contains(order.order_no) == true }
        val shot = onActivity { WechatShare.captureWebView(previewWebView()!!) }
        val density = DocketApp.instance.resources.displayMetrics.density
        // The capture must be 820 wide and as tall as the reported content height, both scaled by
        // display density; at density 2.0 that is 1640 × 2000.
        assertEquals((820 * density).toInt() to (1000 * density).toInt(), shot.width to shot.height)
        rule.onNodeWithText("分享").performClick()
        waitForText("分享到微信")
        rule.onNodeWithText("微信好友").performClick()
        // With no WeChat client, sharing ends with this toast and the share sheet closes.
        await { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        waitGone("分享到微信")
    }

    @Test
    fun previewOfAnUnknownOrderShowsTheError() {
        launchAsAdmin()
        // Builds the view model directly with an id no test creates; its state must stop loading
        // and carry an error mentioning 404.
        val vm = PreviewVM(PreviewKind.ORDER, 999_999)
        await { !vm.state.value.loading }
        assertTrue(vm.state.value.error!!.contains("404"))
    }
}
