/*
 * Blends a color toward the current theme background when that background counts as dark.
 */
package com.torredex.notes.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

@Composable
fun Color.adaptForDarkMode(): Color {
    // Any background with luminance below 0.8 counts as dark, so light grey backgrounds also
    // trigger the 30% blend toward the background.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.8f
    return if (isDark) {
        lerp(this, MaterialTheme.colorScheme.background, 0.3f)
    } else {
        this
    }
}
