/*
 * Supplies the app-wide Material 3 theme. DocketTheme picks the light or dark scheme, both built
 * from the palette constants, by the darkTheme flag. It applies the shared Typography and then
 * renders the caller's content inside MaterialTheme.
 */
package com.teldanix.docket.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * surfaceVariant reuses bgPage, so variant surfaces blend into the page background.
 */
private val LightColors = lightColorScheme(
    primary           = teal,
    onPrimary         = Color.White,
    primaryContainer  = tealLight,
    onPrimaryContainer= tealDeeper,

    secondary         = tealDark,
    onSecondary       = Color.White,

    background        = bgPage,          // 页面底浅灰
    onBackground      = textPrimary,
    surface           = surfaceCard,     // 卡片白
    onSurface         = textPrimary,
    surfaceVariant    = bgPage,
    onSurfaceVariant  = textMuted,

    outline           = border,

    error             = accentRed,
)

/**
 * darkColorScheme fills each role not set here, such as containers, outline, error and
 * onBackground, with Material 3 dark defaults rather than palette colors.
 */
private val DarkColors = darkColorScheme(
    primary           = teal,
    onPrimary         = Color.White,
    secondary         = tealMid,
    background        = Color(0xFF121518),
    surface           = Color(0xFF1B2026),
    onSurface         = Color(0xFFE6EAF0),
)

@Composable
fun DocketTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography  = Typography,
        content     = content,
    )
}
