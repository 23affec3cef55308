/*
 * Holds one composable lambda that draws the logout icon in white at 85% opacity. Because it is
 * created once inside an object, every caller shares the same lambda instance.
 */
package com.teldanix.docket.ui.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 生成单例：避免每次 recompose 都新建 lambda。
internal object OnboardingIcons {
    @JvmField
    val logoutIcon = @Composable {
        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "退出", tint = Color.White.copy(alpha = 0.85f))
    }
}
