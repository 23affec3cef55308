/*
 * Keeps the crash dialog's title and button labels as lambdas that CrashGate passes straight into
 * its AlertDialog. The copy label is drawn in the primary colour; the other texts use default
 * colours.
 */
package com.teldanix.docket.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas, each created once and reused rather than rebuilt on every
 * recomposition.
 */
object CrashGateLabels {
    /**
     * Used as the AlertDialog's title slot.
     */
    internal val title: @Composable () -> Unit = {
        Text(
            text = "上次启动崩溃",
        )
    }

    /**
     * The primary colour is read during composition, so it follows the active scheme.
     */
    internal val copyAndCloseLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "复制并关闭",
            color =
                MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * This close label takes the button's default content colour, unlike the primary-coloured copy
     * label.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "关闭",
        )
    }
}
