/*
 * Decides where the app goes after launch and shows a gradient splash while it decides. A one-time
 * effect reads the stored token from the app singleton, calls the current-user endpoint, and then
 * calls one of the three navigation callbacks. The layout below renders the same way whatever the
 * outcome. The only shared state this code changes is the token store, which is cleared on an
 * unauthorized response.
 */
package com.teldanix.docket.ui.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teldanix.docket.DocketApp
import com.teldanix.docket.ui.common.HeaderGradient

import retrofit2.HttpException

/**
 * 启动欢迎页：渐变背景 + 应用名，下方转圈。
 * 通过 authRepo.me() 判定落点：
 *   - 无 token                          → Login
 *   - 有 token 但 me.user.company_id=0  → Onboarding
 *   - 有 token 且 company_id 非 0       → Home
 *   - 401：清除 token                   → Login
 *   - 其他错误                          → Home
 */
@Composable
fun SplashScreen(
    onGoLogin: () -> Unit,
    onGoHome: () -> Unit,
    onGoOnboarding: () -> Unit
) {
    // Keyed on Unit, so the check runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val app = DocketApp.instance
        // A null token and a blank token both count as absent; the == true comparison turns a null
        // result into false.
        val hasToken = app.tokenStore.current()?.isNotBlank() == true
        if (!hasToken) {
            onGoLogin(); return@LaunchedEffect
        }
        try {
            val me = app.authRepo.me()
            if (me.user.company_id == 0L) onGoOnboarding() else onGoHome()
        } catch (e: HttpException) {
            if (e.code() == 401) {
                // token 已失效，清除后重新登录
                app.tokenStore.clear()
                onGoLogin()
            } else {
                onGoHome()
            }
        } catch (e: Exception) {
            // 其他错误：仍进入主页
            onGoHome()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(HeaderGradient),
        contentAlignment = Alignment.Center
    ) {
        // The title sits above the spinner, and the Box centres them together.
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            Text(
                "简账开单宝", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(20.dp))
            CircularProgressIndicator(color = Color.White, strokeWidth = 3.dp)
        }
    }
}
