/*
 * Holds composable lambdas for the circle composer's icons and its preview as vals of one object,
 * so each lambda is built once and the same instance is handed out on every use.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object CircleComposerScreenSingletons {
    /**
     * Back-arrow icon; the auto-mirrored variant flips for right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * Sparkle icon that screen readers announce as writing with AI.
     */
    internal val writeWithAiIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.AutoAwesome, contentDescription = "Write with AI")
    }

    /**
     * Palette icon for choosing the note color.
     */
    internal val noteColorIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Palette, contentDescription = "Note color")
    }

    // Preview content: the composer for a sample friend, with every callback left as a no-op.
    internal val previewContent: @Composable () -> Unit = {
        CircleComposerScreen(
            CirclePreviewData.friend("maya"),
            false,
            null,
            "",
            null,
            false,
            null,
            null,
            null,
            { },
            { _, _, _ -> },
            { },
            { },
            { },
            { },
            { },
            { })
    }
}
