package com.teldanix.docket.ui.theme

import androidx.compose.ui.graphics.Color

// 主色 & 强调色
val TealLight      = Color(0xFFDEEDF7)
/**
 * Teal is primary in both the light and dark schemes, so changing it recolours both.
 */
val Teal           = Color(0xFF5C95C0)
val TealMid        = Color(0xFF3D7DB0)
val TealMid2       = Color(0xFF4A8AB8)
val TealDark       = Color(0xFF2E6A96)
val TealDeeper     = Color(0xFF1A4A70)
val Accent         = Color(0xFFF5A623)
val AccentRed      = Color(0xFFE8564A)

// 表面 & 文字
val BgPage         = Color(0xFFF2F4F7)
val SurfaceCard    = Color(0xFFFFFFFF)
val TextPrimary    = Color(0xFF1A1F2E)
val TextMuted      = Color(0xFF7A8599)
val TextHint       = Color(0xFFB0B8C9)
val Border         = Color(0xFFE4E9F0)

// tag 标签配色
val TagGreenBg     = Color(0xFFE8F5E9)
val TagGreenFg     = Color(0xFF2E7D32)
val TagAmberBg     = Color(0xFFFFF3E0)
val TagAmberFg     = Color(0xFFE65100)
val TagBlueBg      = Color(0xFFE3F2FD)
val TagBlueFg      = Color(0xFF1565C0)
val TagRedBg       = Color(0xFFFFEBEE)
val TagRedFg       = Color(0xFFC62828)
