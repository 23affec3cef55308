/*
 * Holds the 稍后 text as a RowScope lambda for a TextButton, drawn in that button's default content
 * colour.
 */
package com.teldanix.docket.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds one shared RowScope label lambda that is reused across recompositions.
 */
object UpdateGateLabels {
    internal val laterLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "稍后",
        )
    }
}
