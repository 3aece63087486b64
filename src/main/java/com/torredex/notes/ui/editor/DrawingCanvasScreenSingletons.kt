package com.torredex.notes.ui.editor

import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.runtime.Composable

// Composable lambdas used by the drawing canvas screen
object DrawingCanvasScreenSingletons {

    // Back icon
    internal val backIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Rounded.ChevronLeft,
            contentDescription = "Back"
        )
    }

    // Clear icon
    internal val clearIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Rounded.DeleteOutline,
            contentDescription = "Clear"
        )
    }
}
