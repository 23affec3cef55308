package com.teldanix.docket

import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun launchWithoutTokenShowsLogin() {
        assertEquals("简账开单宝", DocketApp.instance.getString(R.string.app_name))
        launch()
        waitForText("微信登录")
        waitForText("账号登录")
    }
}
