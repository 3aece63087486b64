/*
 * Holds the fixed composable lambdas that the circle add-friend screen plugs into its slots:
 * button labels, dialog wording, top-bar pieces, the list header, field decorations, a badge and a
 * preview. Each is a val on a singleton object, so the lambda is built once and every caller
 * passes the same instance rather than a fresh lambda on each recomposition. The receiver type of
 * each lambda fixes where it can go: RowScope ones fit row-based content slots, LazyItemScope fits
 * lazy-list item content, and plain ones fit parameterless slots.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object CircleAddFriendScreenSingletons {
    /**
     * The RowScope receiver matches the content parameter of Material3 buttons, so this can be
     * passed directly as a button's content.
     */
    internal val regenerateButtonLabel: @Composable (RowScope.() -> Unit) = { Text("Regenerate") }

    internal val cancelButtonLabel: @Composable (RowScope.() -> Unit) = { Text("Cancel") }

    internal val regenerateDialogTitle: @Composable (() -> Unit) = { Text("Regenerate your link?") }

    internal val regenerateDialogText: @Composable (() -> Unit) = {
        Text(text = "Your current link will stop working. Existing friends and pending requests will not be affected.")
    }

    internal val topBarTitle: @Composable (() -> Unit) = {
        Text(text = "Invite to Circle", fontWeight = FontWeight.Bold)
    }

    /**
     * The second positional argument is the contentDescription, so screen readers announce "Back";
     * the auto-mirrored arrow flips direction in right-to-left layouts.
     */
    internal val backIcon: @Composable (() -> Unit) = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    /**
     * Because the receiver is LazyItemScope, this lambda can be handed straight to a lazy list's
     * item call as its content.
     */
    internal val header: @Composable (LazyItemScope.() -> Unit) = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // An 84 dp square with 28 dp corner rounding, filled with the theme's primaryContainer
            // colour; centring the 38 dp icon inside leaves (84 − 38) / 2 = 23 dp on each side.
            Box(
                modifier = Modifier.size(84.dp).clip(RoundedCornerShape(28.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                // The contentDescription is null, so accessibility services skip this icon and the
                // headline below carries the meaning.
                Icon(
                    imageVector = Icons.Rounded.PersonAdd,
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                )
            }

            // The 18 dp gap separates the icon tile from the headline, and the later 8 dp gap
            // keeps the headline and body text closer together as one block.
            Spacer(modifier = Modifier.height(18.dp))

            Text(
                text = "Bring someone into your Circle",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The onSurfaceVariant colour gives this body text lower emphasis than the bold
            // headline above it.
            Text(
                text = "Share one personal link with everyone you trust. Each person confirms their own request.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }

    internal val usernameLabel: @Composable (() -> Unit) = { Text(text = "Username") }

    internal val usernamePrefix: @Composable (() -> Unit) = { Text(text = "@") }

    internal val openRequestsButtonLabel: @Composable (RowScope.() -> Unit) = { Text("Open friend requests") }

    /**
     * The 10 dp horizontal and 5 dp vertical padding sit inside whatever container the caller
     * wraps around the badge; this lambda draws no background of its own.
     */
    internal val reusableBadge: @Composable (() -> Unit) = {
        Text(
            text = "Reusable",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }

    // Screen filled with sample data and no-op callbacks.
    internal val previewContent: @Composable (() -> Unit) = {
        CircleAddFriendScreen(
            inviteUrl = "https://notes.app.example/circle/invite/example",
            isLoading = false,
            isSendingFriendRequest = false,
            usernameRequestResult = null,
            errorMessage = null,
            onBack = {},
            onRefreshInvite = {},
            onResetInvite = {},
            onShare = {},
            onCopy = {},
            onRetryUsername = {},
            onSendFriendRequest = {},
            onUsernameRequested = {},
        )
    }
}
