/*
 * Exercises the supplier, product and customer lists, the company page, the employee list and the
 * template and export entries through the running app. Tests sign in as a freshly registered
 * admin, or as an employee created through that admin's api. Each test opens a screen from the
 * menu, fills dialogs by field label and submits. It then waits for the list to change and, where
 * it matters, reads the record back through account.api to see what the server kept. The shared
 * stub can fail or hold the next request to a path, which is how the error and stale-answer cases
 * are staged.
 */
package com.teldanix.docket

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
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
import com.teldanix.docket.data.api.SupplierReq
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 16-22: suppliers, products, customers, company, employees, templates and export. */
class ManageTest : AppTest() {
    /**
     * Waits for a marker on the new screen so that the next step never acts on the screen still
     * showing before the menu tap.
     */
    private fun open(entry: String, marker: String) {
        openMenu(entry)
        waitForText(marker)
    }

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    /**
     * Checks presence once, without waiting, unlike waitForText; no match gives false rather than
     * a failure.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun suppliersAreAddedListedAndSearched() {
        val account = launchAsAdmin()
        open("供应管理", "供应商管理")
        waitForText("供应商管理").performClick()
        waitForText("暂无供应商")
        rule.onNodeWithText("+ 新增").performClick()
        // The dialog opens with the required name blank, so submit starts disabled.
        rule.onNodeWithText("提交").assertIsNotEnabled()
        type("供应商名称 *", "宏达五金")
        type("联系人", "钱七")
        type("联系电话", "13700000002")
        type("供应产品", "螺丝、螺母")
        rule.onNodeWithText("账期（如 现款 / 月结30天）").performTextReplacement("月结30天")
        // The dialog has a single toggleable node, the tax switch; flipping it from its default is
        // what the later 不含税报价 label and stored tax_inclusive of 0 check.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("提交").performClick()
        waitForText("宏达五金")
        waitForText("合作中")
        waitForText("不含税报价")
        waitForText("账期：月结30天")
        rule.onNodeWithText("+ 新增").performClick()
        type("供应商名称 *", "远东电料")
        rule.onNodeWithText("提交").performClick()
        waitGone("提交") // the name typed in the dialog reads the same as the row
        waitForText("远东电料")
        rule.onNode(hasText("搜索供应商名称/联系人")).performTextInput("远东")
        waitGone("宏达五金")
        // Reads back through the api with a search term; single() fails if the search matches no
        // supplier or more than one.
        val stored = runBlocking { account.api.suppliers(q = "宏达").data!!.items.single() }
        assertEquals(0 to "螺丝、螺母", stored.tax_inclusive to stored.supply_products)
    }

    @Test
    fun supplierErrorsShowAndAnOlderSearchAnswerIsDropped() {
        val account = launchAsAdmin()
        runBlocking { account.api.createSupplier(SupplierReq("宏达五金")); account.api.createSupplier(SupplierReq("远东电料")) }
        // The first list load fails, and the screen must show the status code 500 somewhere in its
        // text.
        stub.failNext("api/v1/suppliers")
        open("供应管理", "供应商管理")
        waitForText("供应商管理").performClick()
        waitForText("500", substring = true)
        // Holds the answer to the next supplier request until slow.countDown(), so the 宏达 search
        // answers after the newer 远东 one has already been shown.
        val slow = stub.holdNext("api/v1/suppliers")
        rule.onNode(hasSetTextAction()).performTextInput("宏达")
        rule.onNode(hasSetTextAction()).performTextReplacement("远东")
        waitForText("远东电料")
        slow.countDown()
        // Waits a fixed 1.5 seconds after releasing the held answer, giving a late 宏达 result time
        // to land before the check that it was never shown.
        val until = System.currentTimeMillis() + 1_500
        await { System.currentTimeMillis() > until }
        assertFalse(shown("宏达五金"))
        // A failed create keeps the dialog open: after the error, the submit button is still on
        // screen.
        stub.failNext("api/v1/suppliers")
        rule.onNodeWithText("+ 新增").performClick()
        type("供应商名称 *", "新星建材")
        rule.onNodeWithText("提交").performClick()
        waitForText("500", substring = true)
        assertTrue(shown("提交"))
    }

    @Test
    fun productsAreAddedListedAndSearched() {
        launchAsAdmin()
        open("产品管理", "暂无产品")
        rule.onNodeWithText("+ 新增").performClick()
        rule.onNodeWithText("提交").assertIsNotEnabled()
        type("产品名称 *", "离心泵")
        type("型号", "IS-50")
        // The price is typed with a thousands comma and a unit, yet the row must read ¥ 1,280.50,
        // so only the number is kept and then shown to two places.
        rule.onNodeWithText("单价").performTextInput("1,280.5元")
        rule.onNodeWithText("单位").performTextReplacement("套")
        rule.onNodeWithText("提交").performClick()
        waitForText("离心泵")
        waitForText("¥ 1,280.50")
        waitForText(" / 套")
        rule.onNodeWithText("+ 新增").performClick()
        type("产品名称 *", "阀门")
        rule.onNodeWithText("提交").performClick()
        waitGone("提交") // the name typed in the dialog reads the same as the row
        waitForText("阀门")
        // Searching by model number must match as well, leaving only the 离心泵 row.
        rule.onNode(hasText("搜索产品名称/型号")).performTextInput("IS-50")
        waitGone("阀门")
        waitForText("离心泵")
    }

    @Test
    fun customersAreAddedFilteredAndMarkedQuoted() {
        val account = launchAsAdmin()
        open("客户管理", "暂无客户，点击右上角添加")
        rule.onNodeWithText("+ 添加客户").performClick()
        // Confirm stays disabled until a customer name is typed.
        rule.onNodeWithText("确认").assertIsNotEnabled()
        type("客户名称", "订购甲")
        rule.onNodeWithText("确认").performClick()
        waitGone("确认") // the dialog's own chip reads 订购客户 too
        // The list row: the type tab and the row's tag both read 订购客户.
        await { rule.onAllNodesWithText("订购客户").fetchSemanticsNodes().size == 2 }
        waitForText("订购甲")
        rule.onNodeWithText("+ 添加客户").performClick()
        rule.onAllNodesWithText("询价客户").onLast().performClick() // the dialog's chip, not the tab
        type("客户名称", "询价乙")
        type("询价产品", "不锈钢管")
        // ¥35元 must be stored as expected_price 35, so the currency sign and unit are dropped
        // before saving.
        type("期望总价 ¥（可选）", "¥35元")
        rule.onNodeWithText("确认").performClick()
        waitGone("确认")
        waitForText("询价乙")
        waitForText("待跟进")
        // Marking the inquiry quoted turns its tag from 待跟进 to 已报价 and its stored inquiry_status
        // to quoted.
        rule.onNodeWithText("标记已报价").performClick()
        waitForText("已报价")
        // inquiry_date was never typed, yet it must equal today's date, so it is filled in when
        // the customer is created.
        val inquiry = runBlocking { account.api.customers(type = "inquiry").data!!.items.single() }
        assertEquals(listOf("quoted", "不锈钢管", "35", LocalDate.now().toString()),
            listOf(inquiry.inquiry_status, inquiry.product_summary, inquiry.expected_price, inquiry.inquiry_date))
        // The type tab filters the list: the inquiry tab hides the order customer, and 全部 brings
        // it back.
        rule.onNodeWithText("询价客户").performClick()
        waitGone("订购甲")
        rule.onNodeWithText("全部").performClick()
        waitForText("订购甲")
        rule.onNode(hasText("搜索客户名/联系人/电话")).performTextInput("订购")
        waitGone("询价乙")
    }
}

/** Jobs 19-22: company, employees, templates and export. */
class CompanyTest : AppTest() {
    @Test
    fun companyEditSavesAndCancelRestores() {
        val account = register("编辑公司")
        runBlocking { account.api.updateCompany(CompanyUpdateReq(city = "苏州")) }
        launchWith(account.token)
        openMenu("我的公司")
        waitForText("苏州")
        rule.onNodeWithText("编辑").performClick()
        // Waits until edit mode shows more than three text fields, because the city is replaced as
        // the fourth field by index; reordering the form changes which field this edits.
        await { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 3 }
        rule.onAllNodes(hasSetTextAction())[3].performTextReplacement("无锡")
        // 保存修改 sits below the fields, so the form is scrolled to the end before the tap.
        scrollToEnd()
        rule.onNodeWithText("保存修改").performClick()
        waitForText("编辑")
        waitForText("无锡")
        assertEquals("无锡", runBlocking { account.api.company().data!!.city })
        rule.onNodeWithText("编辑").performClick()
        await { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 3 }
        rule.onAllNodes(hasSetTextAction())[3].performTextReplacement("常州")
        // Cancel throws away the typed 常州: both the screen and the server still hold 无锡.
        rule.onNodeWithText("取消").performClick()
        waitForText("无锡")
        assertEquals("无锡", runBlocking { account.api.company().data!!.city })
    }

    @Test
    fun refusedCompanySaveShowsTheError() {
        val admin = register("权限公司")
        // Makes a sales employee whose phone ends in the nanosecond clock modulo 10000, so
        // repeated runs rarely reuse a number; the initial password comes from the create answer.
        val pw = runBlocking { admin.api.createEmployee(EmployeeCreateReq("1360000${System.nanoTime() % 10000}", "小王", "sales")).data!!.initial_password }
        // The phone used for login is read from the last employee the admin's list returns.
        val phone = runBlocking { admin.api.employees().data!!.items.last().phone }
        val token = runBlocking { api(null).login(LoginReq(phone, pw)).data!!.token }
        launchWith(token)
        openMenu("我的公司")
        waitForText("工商基本信息")
        rule.onNodeWithText("编辑").performClick()
        await { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 3 }
        scrollToEnd()
        // A sales employee can open the edit form, but the save is refused and the server's
        // message is shown.
        rule.onNodeWithText("保存修改").performClick()
        waitForText("仅管理员可操作")
    }

    @Test
    fun adminAddsAnEmployeeAndTogglesIt() {
        val admin = launchAsAdmin("员工公司")
        openMenu("员工管理")
        waitForText("新增").performClick()
        rule.onNodeWithText("保存").assertIsNotEnabled()
        // Reusing the admin's own phone makes the server refuse the new employee with 该手机号已被使用.
        rule.onNodeWithText("手机号").performTextInput(admin.phone)
        rule.onNodeWithText("姓名").performTextInput("小李")
        rule.onNodeWithText("保存").performClick()
        waitForText("该手机号已被使用")
        val phone = "1350000${System.nanoTime() % 10000}"
        // Finds the phone field by its current text together with being editable, then replaces
        // the number with a fresh one.
        rule.onNode(hasText(admin.phone) and hasSetTextAction()).performTextReplacement(phone)
        // Choosing 仓管 stores the role warehouse, as the read-back below checks.
        rule.onNodeWithText("仓管").performClick()
        rule.onNodeWithText("保存").assertIsEnabled().performClick()
        waitForText("员工初始密码")
        val created = runBlocking { admin.api.employees().data!!.items.single { it.phone == phone } }
        assertEquals("warehouse", created.role)
        rule.onNodeWithText("复制").performClick()
        // The copied initial password is taken from the clipboard and used for a real login, where
        // code 0 means success.
        val password = clipboardText()
        waitForText(password)
        assertEquals(0, runBlocking { api(null).login(LoginReq(phone, password)).code })
        rule.onNodeWithText("我已记下").performClick()
        waitForText("手机号：$phone")
        rule.onAllNodesWithText("停用").onLast().performClick() // the new employee's action
        // Waits for the server to report status 0 before checking the labels, so the UI check
        // comes after the saved change.
        await { runBlocking { admin.api.employees().data!!.items.single { it.phone == phone }.status } == 0 }
        // Its tag and the admin's action now read 停用; its own action reads 启用.
        await { rule.onAllNodesWithText("停用").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun nonAdminSeesNoEmployeeActions() {
        val admin = register("只读公司")
        val phone = "1340000${System.nanoTime() % 10000}"
        val pw = runBlocking { admin.api.createEmployee(EmployeeCreateReq(phone, "小赵", "sales")).data!!.initial_password }
        val token = runBlocking { api(null).login(LoginReq(phone, pw)).data!!.token }
        launchWith(token)
        openMenu("员工管理")
        waitForText("手机号：$phone")
        // Without admin rights, neither the add button nor any disable action is rendered at all.
        assertTrue(rule.onAllNodesWithText("新增").fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodesWithText("停用").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun templatesShowTheServersListWithLabels() {
        launchAsAdmin()
        openMenu("模板管理")
        waitForText("标准销售单")
        waitForText("标准进货单")
        waitForText("简洁销售单")
        // Exactly two templates carry 默认 and two are for sales or delivery notes, counts that come
        // from the server's template list.
        assertEquals(2, rule.onAllNodesWithText("默认").fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodesWithText("用于：销售单 / 出货单").fetchSemanticsNodes().size)
        waitForText("用于：进货单")
    }

    @Test
    fun exportOpensItsNotice() {
        launchAsAdmin()
        openMenu("数据导出")
        // The export entry leads only to a notice, and this test checks just that text.
        waitForText("此功能将在下一个迭代里完成")
    }
}
