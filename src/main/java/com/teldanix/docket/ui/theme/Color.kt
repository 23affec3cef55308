/*
 * Defines the app's fixed palette as top-level Color constants in three groups: brand and accent
 * tones, page and text surfaces, and tag background/foreground pairs. Each literal is 0xAARRGGBB
 * with alpha FF, so every color is fully opaque.
 */
package com.teldanix.docket.ui.theme

import androidx.compose.ui.graphics.Color

// 主色 & 强调色
val tealLight      = Color(0xFFDEEDF7)
val teal           = Color(0xFF5C95C0)
val tealMid        = Color(0xFF3D7DB0)
val tealMid2       = Color(0xFF4A8AB8)
val tealDark       = Color(0xFF2E6A96)
val tealDeeper     = Color(0xFF1A4A70)
val accent         = Color(0xFFF5A623)
val accentRed      = Color(0xFFE8564A)

// 表面 & 文字
val bgPage         = Color(0xFFF2F4F7)
val surfaceCard    = Color(0xFFFFFFFF)
val textPrimary    = Color(0xFF1A1F2E)
val textMuted      = Color(0xFF7A8599)
val textHint       = Color(0xFFB0B8C9)
val border         = Color(0xFFE4E9F0)

// tag 标签配色
val tagGreenBg     = Color(0xFFE8F5E9)
/**
 * Each tag hue has a light Bg and a darker Fg, so a Fg is meant to be drawn on its matching Bg.
 */
val tagGreenFg     = Color(0xFF2E7D32)
val tagAmberBg     = Color(0xFFFFF3E0)
val tagAmberFg     = Color(0xFFE65100)
val tagBlueBg      = Color(0xFFE3F2FD)
val tagBlueFg      = Color(0xFF1565C0)
val tagRedBg       = Color(0xFFFFEBEE)
val tagRedFg       = Color(0xFFC62828)
