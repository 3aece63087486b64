/*
 * Shows a preview of a Circle friend invitation with one of three bodies: an error with a Back
 * button, a loading spinner, or the sender's profile plus a message chosen by the invite state.
 * Error wins over loading, and loading wins over content, so only one body appears. The screen
 * keeps no state of its own. All data comes in through parameters, and user choices go back out
 * through the callbacks, which receive either the sender's id or the request id.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The state parameter is a raw string matched against fixed literals, so any value not listed
 * below falls through to the generic "no longer available" text. The requestId is read only when
 * the state is "friend_request".
 */
@Composable
fun CircleInvitePreviewScreen(
    sender: CircleFriendSample?,
    state: String?,
    requestId: String?,
    isLoading: Boolean,
    errorMessage: String?,
    onBackClick: () -> Unit,
    onAccept: (String) -> Unit,
    onDecline: (String) -> Unit,
    onOpenFriend: (String) -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Friend invite") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, null) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    scrolledContainerColor = MaterialTheme.colorScheme.background
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This check comes first, so an error is shown even when isLoading is true or the
            // sender data is already present.
            if (errorMessage != null) {
                CircleErrorMessage(errorMessage)
                Spacer(Modifier.height(16.dp))
                TextButton(onClick = onBackClick) { Text("Back") }
            } else if (isLoading || sender == null || state == null) {
                // The spinner appears while loading, and also whenever sender or state is still
                // null. For example, isLoading=false with sender=null still shows the spinner.
                // This null check is what lets the final branch use sender and state as non-null
                // values.
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text("Opening invitation…")
            } else {
                // Here sender is smart-cast to non-null by the branch above, so its fields can be
                // read directly.
                CircleAvatar(sample = sender, sizeDp = 88)
                Spacer(Modifier.height(20.dp))
                Text(
                    sender.name,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                // The username is optional. When it is null, the "@" line is skipped entirely
                // rather than shown blank.
                sender.username?.let {
                    Text(
                        "@$it",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.primary
                    )
                }

                Spacer(Modifier.height(8.dp))
                // Every state below keeps the avatar and name above. Only the message and the
                // actions beneath them change.
                when (state) {
                    "already_connected", "accepted" -> {
                        // Both "already_connected" and "accepted" share this view. Either way, the
                        // next step is opening the friend's space, not answering a request.
                        Text(
                            "You're already connected",
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Open your shared space to see received and sent notes.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(Modifier.height(24.dp))
                        // The click lambda is remembered and keyed on the callback and the sender.
                        // It is rebuilt only when one of those changes, and it captures sender.id
                        // at that point.
                        Button(
                            onClick = remember(onOpenFriend, sender) { { onOpenFriend(sender.id) } },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Open Circle") }
                    }

                    "rejected" -> {
                        // A declined invite offers only a way back. No further action is possible
                        // from this state.
                        Icon(Icons.Rounded.Check, null, tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.height(12.dp))
                        Text("Invitation declined", style = MaterialTheme.typography.titleMedium)
                        TextButton(onClick = onBackClick) { Text("Back to Circle") }
                    }

                    "friend_request" -> {
                        // Accept and Decline both need a request id. A "friend_request" state
                        // without one shows the same unavailable text as unknown states.
                        if (requestId != null) {
                            Text(
                                "invited you to their Circle",
                                style = MaterialTheme.typography.titleMedium
                            )
                            Spacer(Modifier.height(28.dp))
                            // The click lambda is keyed on requestId, so a new request id yields a
                            // lambda that passes the new value to onAccept.
                            Button(
                                onClick = remember(onAccept, requestId) { { onAccept(requestId) } },
                                modifier = Modifier.fillMaxWidth()
                            ) { Text("Accept Circle") }
                            Spacer(Modifier.height(8.dp))
                            // Decline gets the same remembered-lambda treatment as Accept, passing
                            // requestId to onDecline.
                            TextButton(
                                onClick = remember(onDecline, requestId) { { onDecline(requestId) } },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text("Decline")
                            }
                        } else {
                            Text(
                                "This invitation is no longer available.",
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    }

                    "own_invite" -> {
                        // No buttons appear for the user's own link, so the top-bar back arrow is
                        // the only way out.
                        Text(
                            "This is your own invitation link.",
                            style = MaterialTheme.typography.titleMedium
                        )
                    }

                    "expired" -> {
                        // The expired state shows text only. Leaving the screen relies on the
                        // top-bar back arrow.
                        Text(
                            "This legacy invitation has expired.",
                            style = MaterialTheme.typography.titleMedium
                        )
                    }

                    else -> {
                        // This is the catch-all for any state string not matched above, including
                        // misspelled or newly added values.
                        Text(
                            "This invitation is no longer available.",
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
            }
        }
    }
}
