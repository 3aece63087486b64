/*
 * Renders a friend's page from caller-supplied state and reports user actions through callbacks.
 * Its own state is three saved UI values: the selected tab, the menu flag and the removal-dialog
 * flag. The tab string picks which list feeds the LazyColumn, and it is passed back unchanged as
 * the direction when a note card is tapped. The floating button and the empty-state button both
 * call onComposePrivateNote with the friend's id. Removal takes two steps, menu item then dialog,
 * and only the dialog's confirm button calls onRemoveFriend.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import java.time.Instant
import java.time.ZoneId

/**
 * One friend's shared space: the notes received from them and the notes sent to them, in two
 * tabs. [initialTab] is "received" or "sent"; [onOpenNote] gets (friendId, noteId, direction).
 * The overflow menu removes the friend after a confirmation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CircleFriendScreen(
    friend: CircleFriendSample,
    receivedNotes: List<CircleNoteSample>,
    sentNotes: List<CircleNoteSample>,
    isLoading: Boolean,
    errorMessage: String?,
    initialTab: String,
    onBack: () -> Unit,
    onComposePrivateNote: (String) -> Unit,
    onOpenNote: (friendId: String, noteId: String, direction: String) -> Unit,
    onRemoveFriend: (String) -> Unit,
) {
    // Keyed on initialTab: a new initialTab from the caller resets the selection, while the user's
    // own choice survives recomposition and rotation.
    var tab by rememberSaveable(initialTab) { mutableStateOf(initialTab) }
    var showMenu by rememberSaveable { mutableStateOf(false) }
    var showRemoveDialog by rememberSaveable { mutableStateOf(false) }
    // Every tab value other than "sent" selects the received list, so an unexpected initialTab
    // behaves as "received".
    val notes = if (tab == "sent") sentNotes else receivedNotes

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // At 36dp the initials are drawn at about 13sp.
                        CircleAvatar(sample = friend, sizeDp = 36)
                        Column {
                            Text(friend.name, fontWeight = FontWeight.Bold)
                            // The handle line appears only when a username exists, and it is shown
                            // with @.
                            friend.username?.let {
                                Text("@$it", style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack, content = CircleFriendScreenSingletons.backIcon)
                },
                actions = {
                    Box {
                        // The Box anchors the DropdownMenu to this button, so the menu opens
                        // beside it.
                        IconButton(
                            onClick = { showMenu = true },
                            content = CircleFriendScreenSingletons.moreOptionsIcon,
                        )
                        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                            // Closes the menu before opening the dialog so the two never show
                            // together.
                            DropdownMenuItem(
                                text = CircleFriendScreenSingletons.removeFriendText,
                                leadingIcon = CircleFriendScreenSingletons.removeFriendIcon,
                                onClick = {
                                    showMenu = false
                                    showRemoveDialog = true
                                },
                            )
                        }
                    }
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { onComposePrivateNote(friend.id) },
                icon = CircleFriendScreenSingletons.sendNoteIcon,
                text = CircleFriendScreenSingletons.sendNoteText,
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The index mirrors the list choice above: "sent" is 1 and anything else is 0,
            // matching each tab's selected flag.
            PrimaryTabRow(selectedTabIndex = if (tab == "sent") 1 else 0) {
                Tab(
                    selected = tab != "sent",
                    onClick = { tab = "received" },
                    text = { Text("Received") },
                    icon = CircleFriendScreenSingletons.receivedTabIcon,
                )
                Tab(
                    selected = tab == "sent",
                    onClick = { tab = "sent" },
                    text = { Text("Sent") },
                    icon = CircleFriendScreenSingletons.sentTabIcon,
                )
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The error sits first, above the empty state or the notes.
                errorMessage?.let { message ->
                    item { CircleErrorMessage(message, Modifier.fillMaxWidth()) }
                }
                // The spinner appears only when the current list is empty; a non-empty list stays
                // visible with no indicator while isLoading is true.
                if (notes.isEmpty()) {
                    item {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            if (isLoading) {
                                CircularProgressIndicator()
                            } else {
                                Text(
                                    if (tab == "sent") "You haven't sent ${friend.name} a note yet" else "No notes from ${friend.name} yet",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Button(
                                    onClick = { onComposePrivateNote(friend.id) },
                                    content = CircleFriendScreenSingletons.sendNoteButtonLabel,
                                )
                            }
                        }
                    }
                }
                // Note ids serve as item keys, so they must be unique within a list; LazyColumn
                // throws on a duplicate key. The tap passes the current tab string as the
                // direction.
                items(notes, key = { it.id }) { note ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onOpenNote(friend.id, note.id, tab) },
                        colors = CardDefaults.cardColors(containerColor = note.color),
                    ) {
                        Column(Modifier.padding(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // weight(1f) gives the title the remaining width, which keeps the
                                // New badge at the row's end.
                                Text(
                                    note.title,
                                    modifier = Modifier.weight(1f),
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleMedium,
                                    color = MaterialTheme.colorScheme.scrim,
                                )
                                if (note.isUnread) {
                                    Text("New", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                                }
                            }
                            // The preview is capped at three lines and ends with an ellipsis.
                            Text(
                                note.preview,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                                color = MaterialTheme.colorScheme.scrim,
                            )
                            // Only notes with an image get one; Coil loads it asynchronously,
                            // cropped into a 140dp-high band with rounded corners.
                            note.imageUri?.let { uri ->
                                AsyncImage(
                                    model = uri,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxWidth().height(140.dp).padding(top = 8.dp)
                                        .clip(RoundedCornerShape(12.dp)),
                                    contentScale = ContentScale.Crop,
                                )
                            }
                            // Zero or negative marks a missing date. Otherwise the epoch millis
                            // are turned into a calendar date in the device's time zone and
                            // printed in ISO year-month-day form.
                            if (note.date > 0L) {
                                Text(
                                    Instant.ofEpochMilli(note.date).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.scrim,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Confirm hides the dialog before calling onRemoveFriend with the friend's id; dismissing or
    // cancelling only hides it.
    if (showRemoveDialog) {
        AlertDialog(
            onDismissRequest = { showRemoveDialog = false },
            title = CircleFriendScreenSingletons.removeFriendText,
            text = CircleFriendScreenSingletons.removeFriendDialogText,
            confirmButton = {
                TextButton(
                    onClick = {
                        showRemoveDialog = false
                        onRemoveFriend(friend.id)
                    },
                    content = CircleFriendScreenSingletons.removeButtonLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showRemoveDialog = false },
                    content = CircleFriendScreenSingletons.cancelButtonLabel,
                )
            },
        )
    }
}
