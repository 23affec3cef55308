/*
 * Supplies fixed Chinese text labels, as composable lambdas, for share and cancel buttons.
 */
package com.teldanix.docket.ui.preview

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PreviewLabels {
  val shareLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "分享到微信",
    )
  }

  /**
   * Has a RowScope receiver, so it fits Row-scoped content slots.
   */
  val cancelLabel: @Composable RowScope.() -> Unit = @Composable {
	  Text(
		  text = "取消",
	  )
  }
}
