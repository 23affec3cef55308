/*
 * Drives the login screen against an account made by register, then checks what the screen shows
 * and whether token() holds a stored token afterwards. Phone login fills both fields through
 * typeLogin and then taps the login button. The WeChat cases never reach a WeChat client. Instead,
 * deliver hands a SendAuth.Resp straight to a freshly created WXEntryActivity, and the outcome is
 * read from the latest Robolectric toast. Each test calls launch before it touches the UI.
 */
package com.teldanix.docket

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.teldanix.docket.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Jobs 3-4: phone + password login and WeChat login. */
class LoginTest : AppTest() {
    /**
     * Looks up the password field only after the phone field has appeared, so the login screen is
     * already shown when typing starts.
     */
    private fun typeLogin(phone: String, password: String) {
        waitForText("手机号").performTextInput(phone)
        rule.onNodeWithText("密码").performTextInput(password)
    }

    @Test
    fun phoneLoginOpensMain() {
        val account = register("登录测试公司")
        launch()
        typeLogin(account.phone, account.password)
        rule.onNodeWithText("登录").performClick()
        waitForText("常用功能")
        assertNotNull(token())
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStoresNoToken() {
        val account = register()
        launch()
        typeLogin(account.phone, "wrong-password")
        rule.onNodeWithText("登录").performClick()
        waitForText("手机号或密码错误")
        assertNull(token())
    }

    @Test
    fun blankFieldKeepsLoginDisabled() {
        launch()
        waitForText("手机号").performTextInput("13900000000")
        rule.onNodeWithText("登录").assertIsNotEnabled()
        rule.onNodeWithText("密码").performTextInput("x")
        rule.onNodeWithText("登录").assertIsEnabled()
    }

    private fun deliver(resp: SendAuth.Resp) {
        // A new WXEntryActivity is built and created for every response, so no state carries over
        // from one delivered response to the next.
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(resp)
    }

    @Test
    fun wechatLoginOfNewUserMovesOnToOnboarding() {
        launch()
        waitForText("微信登录").performClick()
        // Under Robolectric no WeChat client is present, so the tap only raises this toast; the
        // login then continues from the response delivered by hand.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())

        // The nanosecond clock makes the code unique on every run, so the server sees a user it
        // has not met and sends them on to company setup.
        deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-new-${System.nanoTime()}" })
        await { ShadowToast.getTextOfLatestToast() == "登录成功，请补充企业信息" }
        assertNotNull(token())
        waitForText("创建公司并开始使用")
    }

    @Test
    fun wechatCancelAndMissingCodeToast() {
        launch()
        deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast())
        // A code of only a space counts as missing, just like no code at all, and no token is
        // stored.
        deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = " " })
        assertEquals("登录失败：未拿到 code", ShadowToast.getTextOfLatestToast())
        assertNull(token())
    }
}
