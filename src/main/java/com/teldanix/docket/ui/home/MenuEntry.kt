package com.teldanix.docket.ui.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private, so entries can only be created within this file.
 */
private data class MenuEntry(
    val key:   String,
    val label: String,
    val icon:  ImageVector,
    val tint:  Color,
)
