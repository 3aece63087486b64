/*
 * Holds composable lambdas created once as object properties, which give the circle invitation
 * screen its top-bar title, back icon and button contents. A private preview renders that screen
 * with sample data.
 */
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

internal object CircleInvitePreviewScreenSingletons {
    /**
     * Shows the screen as a friend_request, not loading and with no error. The callbacks are
     * remembered no-ops, so recomposition keeps the same instances.
     */
    private val previewContent: @Composable (() -> Unit) = @Composable {
        // The username is set explicitly on the copy instead of relying on the factory's value.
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

    internal val backIcon: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so these lambdas can be
     * passed straight in.
     */
    internal val declineButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Decline")
    }

    internal val acceptInvitationButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        // The content description is null because the text beside it already names the action. The
        // 8 dp spacer separates the icon from that text.
        Icon(Icons.Rounded.Check, null)
        Spacer(Modifier.width(8.dp))
        Text("Accept invitation")
    }

    internal val goBackButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Go back")
    }

    internal val viewSharedNotesButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("View shared notes")
    }

    internal val doneButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Done")
    }

    internal val topBarTitle: @Composable (() -> Unit) = @Composable {
        Text("Circle invitation")
    }
}
