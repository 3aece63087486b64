package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every lambda here captures no state, so one shared instance can serve each call site across
 * recompositions.
 */
internal object ComposableSingletonsCircleInvitePreviewScreen {
    /**
     * Sample screen with no-op callbacks; remember keeps the same callback instances across
     * recompositions, so the screen's parameters stay stable.
     */
    private val lambda_1776536795: @Composable (() -> Unit) = @Composable {
        val sample = CirclePreviewData.friend("maya").copy(username = "maya")
        CircleInvitePreviewScreen(
            sender = sample,
            state = "friend_request",
            requestId = "request-preview",
            isLoading = false,
            errorMessage = null,
            onBackClick = remember { {} },
            onAccept = remember { { _: String -> } },
            onDecline = remember { { _: String -> } },
            onOpenFriend = remember { { _: String -> } },
        )
    }

    internal val lambda_916150138: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons.
     */
    internal val lambda_385689333: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Decline")
    }

    internal val lambda_487238728: @Composable (RowScope.() -> Unit) = @Composable {
        // The null content description keeps accessibility services from announcing the icon,
        // since the text beside it already carries the label.
        Icon(Icons.Rounded.Check, null)
        Spacer(Modifier.width(8.dp))
        Text("Accept invitation")
    }

    internal val lambda963806567: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Go back")
    }

    internal val lambda1144957696: @Composable (RowScope.() -> Unit) = @Composable {
        Text("View shared notes")
    }

    internal val lambda1817748426: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Done")
    }

    internal val lambda869201190: @Composable (() -> Unit) = @Composable {
        Text("Circle invitation")
    }
}
