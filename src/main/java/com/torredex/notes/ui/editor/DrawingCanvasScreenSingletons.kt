package com.torredex.notes.ui.editor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Composable lambdas used by the drawing canvas screen
object DrawingCanvasScreenSingletons {

    // Back icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ChevronLeft,
            contentDescription = "Back"
        )
    }

    // Clear icon
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.DeleteOutline,
            contentDescription = "Clear"
        )
    }
}
