/*
 * Holds composable lambdas for the circle note preview screen as single object-level values: a
 * back-arrow icon and a sample rendering of the screen with fixed data.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.torredex.notes.circle.CircleNoteDetail

object CircleNotePreviewScreenSingletons {
    /**
     * Stored as one lambda value, so every caller shares the same instance; "Back" is the label
     * accessibility services announce for the arrow.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }

    /**
     * Shows a received note in a settled state (not refreshing, no error), with a no-op back
     * handler and content holding an empty blocks list.
     */
    private val previewContent: @Composable () -> Unit = {
        CircleNotePreviewScreen(
            detail = CircleNoteDetail(
                noteId = "preview-note",
                friendId = "jordan",
                recipientId = "preview-user",
                title = "Kyoto weekend plan",
                content = "{\"version\":1,\"blocks\":[]}",
                color = "#E8E0FF",
                sentAt = "2026-08-04T12:00:00Z",
                senderId = "jordan",
                friendName = "Jordan Rivers"
            ),
            role = "received",
            isRefreshing = false,
            error = null,
            onBack = {},
        )
    }
}
