/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the launching intent to the app's
 * wxApi, which calls back into onReq or onResp with this activity as handler. Login results go to
 * handleAuth; a usable code is sent to authRepo.loginWechat off the main thread and reported with
 * a toast. Share results only toast. Each handled path ends in finish(), so the activity shows
 * nothing and closes once the callback is dealt with.
 */
package com.teldanix.docket.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.teldanix.docket.DocketApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 微信登录/分享回调 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Main dispatcher so toasts and finish() after the network call run on the UI thread; the
     * scope is not tied to the lifecycle, hence the cancel in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DocketApp.instance.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent() in step with the callback being handled
        // when the activity is reused.
        setIntent(intent)
        DocketApp.instance.wxApi.handleIntent(intent, this)
    }

    override fun onDestroy() {
        // A code exchange still running ends with the activity, so it no longer holds it.
        scope.cancel()
        super.onDestroy()
    }

    override fun onReq(req: BaseReq?) {
        // 微信向本 App 发起的请求，本项目无需处理
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // A null response or an unhandled type falls to the else branch and only closes the
        // activity.
        when (resp?.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> handleAuth(resp as SendAuth.Resp)
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                // When errStr is null the toast shows the numeric errCode instead.
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> Toast.makeText(this, "已分享", Toast.LENGTH_SHORT).show()
                    BaseResp.ErrCode.ERR_USER_CANCEL -> { /* 取消不提示 */ }
                    else -> Toast.makeText(this, "分享失败：${resp.errStr ?: resp.errCode}", Toast.LENGTH_SHORT).show()
                }
                finish()
            }
            else -> finish()
        }
    }

    private fun handleAuth(resp: SendAuth.Resp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                val code = resp.code
                // A successful result without a code cannot be exchanged, so it is reported as a
                // failure.
                if (code.isNullOrBlank()) {
                    Toast.makeText(this, "登录失败：未拿到 code", Toast.LENGTH_SHORT).show()
                    finish(); return
                }
                exchangeCode(code)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Toast.makeText(this, "已取消登录", Toast.LENGTH_SHORT).show()
                finish()
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                Toast.makeText(this, "已拒绝授权", Toast.LENGTH_SHORT).show()
                finish()
            }
            else -> {
                Log.w(TAG, "auth failed errCode=${resp.errCode} msg=${resp.errStr}")
                Toast.makeText(this, "登录失败：${resp.errStr ?: resp.errCode}", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun exchangeCode(code: String) {
        scope.launch {
            // runCatching inside the IO block turns a thrown error from loginWechat into a Result,
            // so the failure branch handles it and finish() below still runs.
            withContext(Dispatchers.IO) { runCatching { DocketApp.instance.authRepo.loginWechat(code) } }
                .onSuccess { data ->
                    val hint = if (data.need_company) "登录成功，请补充企业信息" else "登录成功"
                    Toast.makeText(this@WXEntryActivity, hint, Toast.LENGTH_SHORT).show()
                }
                .onFailure {
                    Log.w(TAG, "code → token failed", it)
                    Toast.makeText(this@WXEntryActivity, it.message ?: "登录失败", Toast.LENGTH_SHORT).show()
                }
            finish()
        }
    }

    companion object {
        private const val TAG = "WXEntryActivity"
    }
}
