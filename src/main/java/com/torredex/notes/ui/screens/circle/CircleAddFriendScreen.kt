/*
 * Renders the add-friend page from caller-supplied state and keeps only two values of its own: the
 * typed username and the regenerate-dialog flag. The invite card switches between the link, a
 * spinner and a create button based on inviteUrl and isLoading. The username section shows an
 * input form or a result message depending on whether usernameRequestResult is null. User actions
 * leave through callbacks, and the screen never alters its parameters, so nothing changes on
 * screen until the caller passes new values back in.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torredex.notes.circle.CircleUsernameRequestResult

/**
 * Adding friends: the user's reusable invite link (copy, share, regenerate after a confirmation)
 * and a friend request by username. [usernameRequestResult] is the answer to the last username
 * request; [onRetryUsername] clears it for another try.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CircleAddFriendScreen(
    inviteUrl: String?,
    isLoading: Boolean,
    isSendingFriendRequest: Boolean,
    usernameRequestResult: CircleUsernameRequestResult?,
    errorMessage: String?,
    onBack: () -> Unit,
    onRefreshInvite: () -> Unit,
    onResetInvite: () -> Unit,
    onShare: (String) -> Unit,
    onCopy: (String) -> Unit,
    onRetryUsername: () -> Unit,
    onSendFriendRequest: (String) -> Unit,
    onUsernameRequested: () -> Unit,
) {
    // Saved across configuration changes. onValueChange stores the text already trimmed and
    // without a leading @, so typing " @sam " keeps "sam"; spaces inside the name are left as
    // typed.
    var username by rememberSaveable { mutableStateOf("") }
    // Kept saveable so an open confirmation dialog survives rotation.
    var showRegenerateDialog by rememberSaveable { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = CircleAddFriendScreenSingletons.topBarTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = CircleAddFriendScreenSingletons.backIcon)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item(content = CircleAddFriendScreenSingletons.header)

            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Surface(
                            shape = RoundedCornerShape(50),
                            color = MaterialTheme.colorScheme.secondaryContainer,
                            content = CircleAddFriendScreenSingletons.reusableBadge,
                        )
                        // Order matters: a known link always wins, the spinner shows only while
                        // loading with no link, and with neither the user gets a button that calls
                        // onRefreshInvite.
                        when {
                            inviteUrl != null -> Text(inviteUrl, style = MaterialTheme.typography.bodyLarge)
                            isLoading -> CircularProgressIndicator(Modifier.size(28.dp))
                            else -> TextButton(onClick = onRefreshInvite) { Text("Create my invite link") }
                        }
                        // The actions need a link to act on; inside this block inviteUrl is
                        // smart-cast to non-null, so the click lambdas pass a String.
                        if (inviteUrl != null) {
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                Button(onClick = { onCopy(inviteUrl) }) { Text("Copy link") }
                                OutlinedButton(onClick = { onShare(inviteUrl) }) { Text("Share") }
                                // Regenerate only opens the dialog; onResetInvite runs from the
                                // dialog's confirm button further down.
                                TextButton(onClick = { showRegenerateDialog = true }) { Text("Regenerate") }
                            }
                        }
                    }
                }
            }

            item {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Or add someone by username", style = MaterialTheme.typography.titleMedium)
                    // A null result means no answer is showing yet, so the form is offered; any
                    // result replaces the form until the caller clears it.
                    if (usernameRequestResult == null) {
                        OutlinedTextField(
                            value = username,
                            onValueChange = { username = it.trim().removePrefix("@") },
                            label = CircleAddFriendScreenSingletons.usernameLabel,
                            prefix = CircleAddFriendScreenSingletons.usernamePrefix,
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Enabled only with a non-empty name and no request in flight, so repeated
                        // taps cannot send duplicates while isSendingFriendRequest is true.
                        Button(
                            onClick = { onSendFriendRequest(username) },
                            enabled = username.isNotBlank() && !isSendingFriendRequest,
                        ) {
                            // The spinner replaces the label while sending; the button is disabled
                            // at the same moment, so it cannot be tapped.
                            if (isSendingFriendRequest) {
                                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                            } else {
                                Text("Send friend request")
                            }
                        }
                    } else {
                        // Prefers the server's display name, then the server's username with @,
                        // then the locally typed name; a result with displayName null and username
                        // "sam" gives "@sam".
                        val name = usernameRequestResult.displayName
                            ?: usernameRequestResult.username?.let { "@$it" }
                            ?: "@$username"
                        // Known states map to fixed sentences; any other state string is shown as
                        // it arrives.
                        Text(
                            when (usernameRequestResult.state) {
                                "sent" -> "Friend request sent to $name."
                                "already_friends" -> "$name is already in your Circle."
                                "already_sent" -> "You already asked $name. They can accept from their requests."
                                "incoming_request" -> "$name already asked to join your Circle."
                                "not_found" -> "No one uses that username."
                                "self" -> "That's your own username."
                                else -> usernameRequestResult.state
                            }
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Only an incoming request gets a shortcut, which hands off to
                            // onUsernameRequested so the caller can open the requests view.
                            if (usernameRequestResult.state == "incoming_request") {
                                Button(onClick = onUsernameRequested, content = CircleAddFriendScreenSingletons.openRequestsButtonLabel)
                            }
                            TextButton(onClick = onRetryUsername) { Text("Add someone else") }
                        }
                    }
                }
            }

            // The error is the last item, below both sections; a null message adds no item.
            errorMessage?.let { message ->
                item { CircleErrorMessage(message, Modifier.fillMaxWidth()) }
            }
        }
    }

    // Drawn outside the Scaffold as an overlay. Confirm hides the dialog before calling
    // onResetInvite; dismissing or cancelling only hides it.
    if (showRegenerateDialog) {
        AlertDialog(
            onDismissRequest = { showRegenerateDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showRegenerateDialog = false
                        onResetInvite()
                    },
                    content = CircleAddFriendScreenSingletons.regenerateButtonLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showRegenerateDialog = false },
                    content = CircleAddFriendScreenSingletons.cancelButtonLabel,
                )
            },
            title = CircleAddFriendScreenSingletons.regenerateDialogTitle,
            text = CircleAddFriendScreenSingletons.regenerateDialogText,
        )
    }
}
