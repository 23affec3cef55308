/*
 * UI tests of onboarding, the home screen, the bottom tabs and the profile screen. Each test
 * launches MainActivity with a token it got from the stub. A fresh WeChat login has no company and
 * so lands on onboarding, while a registered admin lands on 工作台, which the tests detect by its
 * 常用功能 card. Stub counters and failNext let one test force a stats failure at a known load, then
 * check the retry.
 */
package com.teldanix.docket

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.teldanix.docket.data.api.CustomerReq
import com.teldanix.docket.data.api.OrderItemReq
import com.teldanix.docket.data.api.OrderReq
import com.teldanix.docket.data.api.WechatLoginReq
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/** Jobs 5-7 and 23: onboarding, home, the bottom tabs and the profile. */
class HomeTest : AppTest() {
    @Test
    fun onboardingCreatesTheCompanyAndLogsOut() {
        // A code built from nanoTime gives a new WeChat user each run, with no company yet, so the
        // app starts at onboarding.
        val token = runBlocking { api(null).loginWechat(WechatLoginReq("wx-onb-${System.nanoTime()}")).data!!.token }
        launchWith(token)
        // The create button must start disabled, before any field is filled.
        waitForText("创建公司并开始使用").assertIsNotEnabled()
        val fields = rule.onAllNodes(hasSetTextAction())
        // Only the first and third text fields are filled; the company read back must then have no
        // province.
        fields[0].performTextInput("新建贸易有限公司")
        fields[2].performTextInput("杭州")
        rule.onNodeWithText("创建公司并开始使用").performClick()
        waitForText("常用功能")
        val company = runBlocking { api(token).company().data!! }
        assertEquals("新建贸易有限公司" to "杭州", company.name to company.city)
        assertNull(company.province)
    }

    @Test
    fun onboardingLogoutEndsAtLogin() {
        val token = runBlocking { api(null).loginWechat(WechatLoginReq("wx-out-${System.nanoTime()}")).data!!.token }
        launchWith(token)
        waitForText("创建公司并开始使用")
        // The onboarding logout is found by content description, not by text.
        rule.onNodeWithContentDescription("退出登录").performClick()
        waitForText("微信登录")
        assertNull(token())
    }

    @Test
    fun homeShowsServerStatsAndOpensMenuEntries() {
        val account = register("统计公司", name = "李老板")
        runBlocking {
            // The customer and one order are created through the account's own ApiService before
            // launch, so the home screen's first load already sees them.
            val c = account.api.createCustomer(CustomerReq("order", "客户甲")).data!!
            account.api.createOrder(OrderReq(c.id, c.name, order_date = LocalDate.now().toString(),
                items = listOf(OrderItemReq(product_name = "水泵", quantity = "2", unit_price = "50.00"))))
        }
        launchWith(account.token)
        waitForText("统计公司")
        waitForText("李老板", substring = true)
        // Today, this month, and the month's profit with no purchases.
        assertEquals(3, rule.onAllNodesWithText("100.00").fetchSemanticsNodes().size)
        openMenu("客户管理")
        waitForText("客户甲")
    }

    @Test
    fun createOrderEntrySwitchesToTheOrderTab() {
        launchAsAdmin()
        waitForText("常用功能")
        // Here the first 开单 node, the home entry, is clicked; bottomTabsSwitchScreens clicks the
        // last one.
        rule.onAllNodesWithText("开单")[0].performClick()
        waitForText("新建出货单")
    }

    @Test
    fun failingStatsShowTheErrorAndRetryLoads() {
        val account = register("重试公司")
        val me = "api/v1/auth/me"
        val stats = "api/v1/company/stats"
        // Baseline counts are needed because the stub is shared and earlier tests have already
        // called these paths.
        val before = stub.served(me) to stub.served(stats)
        launchWith(account.token)
        waitForText("经营概况")
        // The splash asks who is logged in, then the first show loads twice (the view model's start
        // and the screen's entry); all are answered before the failure is queued, so only the next
        // load can take it.
        await { stub.served(me) == before.first + 3 && stub.served(stats) == before.second + 2 }
        // The very next stats request fails, and the screen's error text must then contain 500.
        stub.failNext(stats)
        // Coming back to 工作台 loads once more: the screen's entry, with the same view model.
        rule.onNodeWithText("我的").performClick()
        waitForText("服务端地址")
        rule.onNodeWithText("工作台").performClick()
        waitForText("500", substring = true)
        // A new customer makes the retried load's figures tell from the ones still shown.
        runBlocking { account.api.createCustomer(CustomerReq("order", "客户乙")) }
        rule.onNodeWithText("重试").performClick()
        waitForText("1")
        // The 重试 button must disappear once the stats load succeeds.
        waitGone("重试")
    }

    @Test
    fun bottomTabsSwitchScreens() {
        launchAsAdmin()
        waitForText("常用功能")
        rule.onAllNodesWithText("开单").onLast().performClick()
        waitForText("新建出货单")
        rule.onNodeWithText("进货").performClick()
        waitForText("登记进货")
        rule.onNodeWithText("我的").performClick()
        waitForText("服务端地址")
        rule.onNodeWithText("工作台").performClick()
        waitForText("常用功能")
    }

    @Test
    fun profileShowsUserAndLogsOutAfterConfirming() {
        val account = launchAsAdmin()
        waitForText("常用功能")
        rule.onNodeWithText("我的").performClick()
        // Phone and name come from the account launchAsAdmin registered, with the default name
        // 张经理.
        waitForText(account.phone)
        waitForText("张经理")
        waitForText("v1.1 (2)")
        rule.onNodeWithText("退出登录").performClick()
        rule.onNodeWithText("取消").performClick()
        // waitGone matches whole texts, so this waits only for the dialog's 退出 button; the token
        // must survive cancelling.
        waitGone("退出")
        assertNotNull(token())
        rule.onNodeWithText("退出登录").performClick()
        // Confirming must end at the login screen with the stored token cleared.
        rule.onNodeWithText("退出").performClick()
        waitForText("微信登录")
        assertNull(token())
    }
}
