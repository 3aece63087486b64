/*
 * Wraps content in MaterialTheme with the app's shapes and typography and a color scheme chosen
 * from the color theme mode and the dark flag.
 */
package com.torredex.notes.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.torredex.notes.data.ColorThemeMode

@Composable
fun RalsaRaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    colorTheme: ColorThemeMode? = ColorThemeMode.LIQUID,
    content: @Composable () -> Unit
) {
    // The defaults follow the system dark setting and the LIQUID mode, and a null colorTheme is
    // passed unchanged to getColorScheme.
    val colorScheme = getColorScheme(colorTheme, darkTheme)
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = RalsaRaShapes,
        typography = RalsaRaTypography,
        content = content
    )
}
