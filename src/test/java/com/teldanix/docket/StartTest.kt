/*
 * Checks where the splash sends the app based on the stored token. No token goes to login. A user
 * with a company goes to the main screen, and a user without one goes to onboarding. An unknown
 * token is cleared. OfflineStartTest points the base url at a closed port for its whole class,
 * then restores the stub's url.
 */
package com.teldanix.docket

import com.teldanix.docket.data.api.WechatLoginReq
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

/** Jobs 1-2: the app starts, the splash shows and routes by the stored token. */
class StartTest : AppTest() {
    @Test
    fun launchWithoutTokenShowsLogin() {
        assertEquals("简账开单宝", DocketApp.instance.getString(R.string.app_name))
        launch()
        waitForText("微信登录")
        waitForText("账号登录")
    }

    @Test
    fun tokenOfUserWithCompanyGoesToMain() {
        launchAsAdmin("启动测试公司")
        waitForText("常用功能")
        waitForText("启动测试公司")
    }

    @Test
    fun tokenOfUserWithoutCompanyGoesToOnboarding() {
        // A WeChat login with a fresh, unique code gives a user who has no company yet.
        val token = runBlocking { api(null).loginWechat(WechatLoginReq("wx-start-${System.nanoTime()}")).data!!.token }
        launchWith(token)
        waitForText("创建公司并开始使用")
    }

    @Test
    fun unknownTokenIsClearedAndGoesToLogin() {
        launchWith("no-such-token")
        waitForText("微信登录")
        assertNull(token())
    }
}

/** Splash: when the server cannot be reached, the app still opens 工作台 with its token kept. */
class OfflineStartTest : AppTest() {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointAtClosedPort() {
            // Set once before any test in the class runs, so the app builds its requests against
            // the closed port.
            System.setProperty("docket.base_url", "http://127.0.0.1:1/docket/")
        }

        @JvmStatic
        @AfterClass
        fun pointBack() {
            // Restores the stub's url so that later test classes reach the server again.
            System.setProperty("docket.base_url", stub.baseUrl)
        }
    }

    @Test
    fun unreachableServerGoesToMain() {
        // Even with the server unreachable, the token is kept rather than cleared as an unknown
        // one would be.
        launchWith("kept-token")
        waitForText("常用功能")
        assertEquals("kept-token", token())
    }
}
