package com.torredex.notes.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Border defaults copy BorderLight and BorderDark as literals, because those vals are private to
 * Color.kt.
 */
private data class ThemeSpec(
    val primary: Color,
    val secondary: Color,
    val tertiary: Color,
    val lightBackground: Color,
    val lightSurface: Color,
    val lightSurfaceVariant: Color,
    val darkBackground: Color,
    val darkSurface: Color,
    val darkSurfaceVariant: Color,
    val lightBorder: Color = Color(0xFFE0E0E0),
    val darkBorder: Color = Color(0xFF3E3D42)
)
