/*
 * Holds the fixed texts and row contents of the profile screen as composable lambdas.
 * ProfileScreen passes them straight into its about card, its logout button and the confirm
 * dialog. Values read inside a lambda, such as the error colour, are taken from the theme active
 * where the lambda is invoked.
 */
package com.teldanix.docket.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each content lambda here captures no state, so one shared instance is reused on every
 * recomposition instead of a new one each time.
 */
internal object ProfileLabels {
  /**
   * These are the two rows of the 关于 card, drawn with InfoRow from ProfileScreen. HomeTest waits
   * for the version text and the server-address label, so changing either text breaks those tests.
   */
  internal val aboutRows: @Composable () -> Unit = {
    InfoRow(icon = Icons.Default.Info, label = "版本号", value = "v1.1 (2)")
    InfoRow(icon = Icons.Default.Info, label = "服务端地址", value = "https://api.sample.example/docket/")
  }

  /**
   * The icon has no content description because the text beside it already names the action.
   */
  internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.Logout, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "退出登录", fontWeight = FontWeight.SemiBold)
  }

  /**
   * The dialog title carries the same text as the logout button.
   */
  internal val logoutTitle: @Composable () -> Unit = {
    Text(text = "退出登录")
  }

  internal val logoutText: @Composable () -> Unit = {
    Text(text = "退出后需要重新输入手机号和密码。确定退出当前账号？")
  }

  /**
   * Error colour marks the confirming choice as the destructive one.
   */
  internal val confirmLogoutLabel: @Composable RowScope.() -> Unit = {
    Text(text = "退出", color = MaterialTheme.colorScheme.error)
  }

  /**
   * HomeTest matches 取消 and 退出 as whole texts, so 退出 does not also match the longer 退出登录.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = "取消")
  }
}
