package com.teldanix.docket

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.teldanix.docket.data.api.CompanyUpdateReq
import com.teldanix.docket.data.api.EmployeeCreateReq
import com.teldanix.docket.data.api.LoginReq
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 16-22: suppliers, products, customers, company, employees, templates and export. */
class ManageTest : AppTest() {
    private fun open(entry: String, marker: String) {
        waitForText(entry).performClick()
        waitForText(marker)
    }

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun suppliersAreAddedListedAndSearched() {
        val account = launchAsAdmin()
        open("供应管理", "供应商管理")
        open("供应商管理", "暂无供应商")
        rule.onNodeWithText("+ 新增").performClick()
        rule.onNodeWithText("提交").assertIsNotEnabled()
        type("供应商名称 *", "宏达五金")
        type("联系人", "钱七")
        type("联系电话", "13700000002")
        type("供应产品", "螺丝、螺母")
        rule.onNodeWithText("账期（如 现款 / 月结30天）").performTextReplacement("月结30天")
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("提交").performClick()
        waitForText("宏达五金")
        waitForText("合作中")
        waitForText("不含税报价")
        waitForText("账期：月结30天")
        rule.onNodeWithText("+ 新增").performClick()
        type("供应商名称 *", "远东电料")
        rule.onNodeWithText("提交").performClick()
        waitForText("远东电料")
        rule.onNode(hasText("搜索供应商名称/联系人")).performTextInput("远东")
        waitGone("宏达五金")
        val stored = runBlocking { account.api.suppliers(q = "宏达").data!!.items.single() }
        assertEquals(0 to "螺丝、螺母", stored.tax_inclusive to stored.supply_products)
    }

    @Test
    fun productsAreAddedListedAndSearched() {
        launchAsAdmin()
        open("产品管理", "暂无产品")
        rule.onNodeWithText("+ 新增").performClick()
        rule.onNodeWithText("提交").assertIsNotEnabled()
        type("产品名称 *", "离心泵")
        type("型号", "IS-50")
        rule.onNodeWithText("单价").performTextInput("1,280.5元")
        rule.onNodeWithText("单位").performTextReplacement("套")
        rule.onNodeWithText("提交").performClick()
        waitForText("离心泵")
        waitForText("¥ 1,280.50")
        waitForText(" / 套")
        rule.onNodeWithText("+ 新增").performClick()
        type("产品名称 *", "阀门")
        rule.onNodeWithText("提交").performClick()
        waitForText("阀门")
        rule.onNode(hasText("搜索产品名称/型号")).performTextInput("IS-50")
        waitGone("阀门")
        assertTrue(shown("离心泵"))
    }

    @Test
    fun customersAreAddedFilteredAndMarkedQuoted() {
        val account = launchAsAdmin()
        open("客户管理", "暂无客户，点击右上角添加")
        rule.onNodeWithText("+ 添加客户").performClick()
        rule.onNodeWithText("确认").assertIsNotEnabled()
        type("客户名称", "订购甲")
        rule.onNodeWithText("确认").performClick()
        waitForText("订购甲")
        assertEquals(2, rule.onAllNodesWithText("订购客户").fetchSemanticsNodes().size) // tab and tag
        rule.onNodeWithText("+ 添加客户").performClick()
        rule.onAllNodesWithText("询价客户").onLast().performClick()
        type("客户名称", "询价乙")
        type("询价产品", "不锈钢管")
        type("期望总价 ¥（可选）", "35")
        rule.onNodeWithText("确认").performClick()
        waitForText("询价乙")
        waitForText("待跟进")
        rule.onNodeWithText("标记已报价").performClick()
        waitForText("已报价")
        val inquiry = runBlocking { account.api.customers(type = "inquiry").data!!.items.single() }
        assertEquals("quoted" to "不锈钢管", inquiry.inquiry_status to inquiry.product_summary)
        rule.onAllNodesWithText("询价客户")[0].performClick()
        waitGone("订购甲")
        rule.onNodeWithText("全部").performClick()
        waitForText("订购甲")
        rule.onNode(hasText("搜索客户名/联系人/电话")).performTextInput("订购")
        waitGone("询价乙")
    }
}
