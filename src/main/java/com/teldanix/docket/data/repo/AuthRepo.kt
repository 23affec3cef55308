/*
 * Wraps the account endpoints of ApiService and keeps TokenStore in step with them. Both login
 * methods save the returned token before handing the data back, and logout clears it.
 */
package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.LoginData
import com.teldanix.docket.data.api.LoginReq
import com.teldanix.docket.data.api.MeData
import com.teldanix.docket.data.api.WechatLoginData
import com.teldanix.docket.data.api.WechatLoginReq
import com.teldanix.docket.data.auth.TokenStore

class AuthRepo(
    private val api: ApiService,
    private val tokenStore: TokenStore,
) {
    /** 手机号密码登录 → 持久化 token。 */
    suspend fun login(phone: String, password: String): LoginData {
        val data = api.login(LoginReq(phone, password)).unwrap()
        // If unwrap throws, this line is not reached: no token is saved and the exception goes to
        // the caller.
        tokenStore.save(data.token)
        return data
    }

    /** 微信登录：code → 持久化 token。 */
    suspend fun loginWechat(code: String): WechatLoginData {
        val data = api.loginWechat(WechatLoginReq(code)).unwrap()
        tokenStore.save(data.token)
        return data
    }

    suspend fun me(): MeData = api.me().unwrap()

    /** 登出：忽略接口失败，始终清掉本地 token。 */
    suspend fun logout() {
        // runCatching drops any exception from the server logout, so the local clear below still
        // runs.
        runCatching { api.logout() }
        tokenStore.clear()
    }
}
