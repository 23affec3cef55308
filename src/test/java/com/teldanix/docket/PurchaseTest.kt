/*
 * Covers recording a purchase on the 进货 tab, searching the purchase list, opening a purchase's
 * detail and preview, and the supply hub's two entries. The supplier and purchase helpers make
 * suppliers and purchases ahead of time through account.api, and the app is then launched with the
 * account token. Each helper-made purchase holds one line of 3 × 120.50 = 361.50, which the detail
 * test looks for.
 */
package com.teldanix.docket

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.teldanix.docket.data.api.ProductReq
import com.teldanix.docket.data.api.PurchaseItemReq
import com.teldanix.docket.data.api.PurchaseOrder
import com.teldanix.docket.data.api.PurchaseReq
import com.teldanix.docket.data.api.Supplier
import com.teldanix.docket.data.api.SupplierReq
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 12-15: create a purchase, the purchase list and detail, and the supply hub. */
class PurchaseTest : AppTest() {
    /**
     * Every supplier gets the same fixed contact; the tests tell suppliers apart only by name.
     */
    private fun Account.supplier(name: String): Supplier = runBlocking { api.createSupplier(SupplierReq(name, "赵六")).data!! }

    private fun Account.purchase(supplier: Supplier): PurchaseOrder = runBlocking {
        api.createPurchase(PurchaseReq(supplier.id, LocalDate.now().toString(), 0, "月底结清",
            listOf(PurchaseItemReq(product_name = "电机", product_model = "Y2-90", quantity = "3", unit_price = "120.50")))).data!!
    }

    private fun openPurchaseTab() {
        waitForText("常用功能")
        rule.onNodeWithText("进货").performClick()
        waitForText("登记进货")
    }

    @Test
    fun createPurchaseSavesTheLinesAndOpensTheDetail() {
        val account = register()
        val supplier = account.supplier("华东电机厂")
        runBlocking {
            account.api.createProduct(ProductReq("电机", model = "Y2-90", unit_price = "100"))
            account.api.createProduct(ProductReq("轴承", unit_price = "8.5"))
        }
        launchWith(account.token)
        openPurchaseTab()
        // 电机 at 2 × 100 = 200 plus 轴承 at 10 × 8.5 = 85 gives the ¥ 285.00 total checked below.
        pick("选择供应商", "华东电机厂")
        pick("选择产品", "电机")
        rule.onAllNodesWithText("数量")[0].performTextReplacement("2")
        rule.onNodeWithText("+ 增加行").performClick()
        pick("选择产品", "轴承")
        rule.onAllNodesWithText("数量")[1].performTextReplacement("10")
        waitForText("¥ 285.00")
        // Switching to 不含税 is what makes the stored tax_inclusive 0.
        rule.onNodeWithText("不含税").performClick()
        scrollToEnd()
        rule.onNodeWithText("保存进货单").performClick()
        waitForText("进货日期", substring = true)
        val saved = runBlocking { account.api.purchases().data!!.items.single() }
        waitForText(saved.purchase_no)
        assertEquals(supplier.id to "华东电机厂", saved.supplier_id to saved.supplier_name)
        assertEquals(0 to "285.00", saved.tax_inclusive to saved.total_amount)
        assertEquals(listOf("电机", "轴承"), saved.items!!.map { it.product_name })
        rule.onNodeWithText("‹").performClick()
        waitGone(saved.purchase_no)
        waitForText("-285.00") // 工作台's 本月利润, reloaded
        openPurchaseTab()
        // Returning to the tab gives a blank form, with no supplier carried over from the saved
        // purchase.
        waitForText("选择供应商") // a blank purchase
        assertTrue(rule.onAllNodesWithText("华东电机厂").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun createPurchaseRefusesMissingSupplierOrLines() {
        val account = register()
        account.supplier("缺行供应商")
        launchWith(account.token)
        openPurchaseTab()
        scrollToEnd()
        // Saving with no supplier is refused with 请选择供应商; once one is chosen, a form without valid
        // lines is refused next.
        rule.onNodeWithText("保存进货单").performClick()
        waitForText("请选择供应商")
        pick("选择供应商", "缺行供应商")
        scrollToEnd()
        rule.onNodeWithText("保存进货单").performClick()
        waitForText("请至少添加一条有效产品明细")
    }

    private fun openPurchaseList() {
        openMenu("供应管理")
        // The purchase list is reached through the supply hub's 进货记录 entry.
        waitForText("进货记录").performClick()
        waitForText("搜供应商或商品")
    }

    @Test
    fun purchaseListSearchesAndOpensTheDetailAndPreview() {
        val account = register()
        val p1 = account.purchase(account.supplier("北方钢材"))
        account.purchase(account.supplier("南方塑料"))
        launchWith(account.token)
        openPurchaseList()
        waitForText("—— 共 2 条记录 ——")
        rule.onNode(hasText("搜供应商或商品")).performTextInput("北方")
        // Searching 北方 must drop the 南方塑料 purchase, leaving a single record.
        waitForText("—— 共 1 条记录 ——")
        rule.onNodeWithText("北方钢材").performClick()
        waitForText(p1.purchase_no)
        waitForText("进货日期：${p1.purchase_date}")
        waitForText("1. 电机")
        waitForText("月底结清")
        // Matched as a substring, because the total is shown with surrounding text.
        waitForText("361.50", substring = true)
        rule.onNodeWithText("预览").performClick()
        waitForText("进货单预览")
        await { previewHtml()?.contains(p1.purchase_no) == true }
    }

    @Test
    fun supplyHubOpensSuppliersAndPurchases() {
        launchAsAdmin()
        openMenu("供应管理")
        waitForText("供应商管理").performClick()
        waitForText("搜索供应商名称/联系人")
        // Going back from the supplier list returns to the hub, where the second entry is then
        // opened.
        rule.onNodeWithText("‹").performClick()
        waitForText("进货记录").performClick()
        waitForText("搜供应商或商品")
    }
}
