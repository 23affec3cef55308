/*
 * Launches WeChat authorization with a SendAuth request on the shared API from DocketApp, and
 * returns false without sending when WeChat is not installed.
 */
package com.teldanix.docket.data.auth

import android.content.Context
import android.widget.Toast

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.teldanix.docket.DocketApp

/** 微信登录入口。 */
object WechatAuth {
    private const val SCOPE = "snsapi_userinfo"
    // state 带时间戳,每次请求各不相同
    private const val STATE_PREFIX = "docket_login_"

    /**
     * 直接唤起微信授权。未装微信时 toast 并返回 false;否则返回 sendReq 的结果。
     */
    fun startLogin(context: Context): Boolean {
        val api = DocketApp.instance.wxApi
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show()
            return false
        }
        val req = SendAuth.Req().apply {
            scope = SCOPE
            state = STATE_PREFIX + System.currentTimeMillis()
        }
        // Returns only the SDK's send result; the user's authorization outcome is not known at
        // this point.
        return api.sendReq(req)
    }
}
