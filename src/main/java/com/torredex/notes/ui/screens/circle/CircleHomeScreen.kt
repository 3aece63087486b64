/*
 * Renders the Circle home list inside a Scaffold whose top bar holds the add-friend action. All
 * data comes in as parameters and each tap goes to a callback, so the screen keeps no state of its
 * own. The LazyColumn adds rows in a fixed order: an optional error row, a requests link when the
 * count is positive, a placeholder when there are no friends, then one clickable card per friend.
 * The placeholder shows a spinner while loading, otherwise an invite button wired to the same
 * onAddFriend as the top bar.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The Circle tab: the friends list with each friend's latest note and unread count, a link to the
 * pending requests when there are any, and the add-friend action. [onOpenFriend] receives the
 * friend id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CircleHomeScreen(
    friends: List<CircleFriendSample>,
    pendingRequestCount: Int,
    isLoading: Boolean,
    errorMessage: String?,
    onOpenFriend: (String) -> Unit,
    onOpenRequests: () -> Unit,
    onAddFriend: () -> Unit,
) {
    // The Scaffold hands its inner padding to the list, which applies it so the first row starts
    // below the top app bar instead of under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Circle", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = onAddFriend) { Icon(Icons.Rounded.PersonAdd, "Add friend") }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // An error is added as the first row rather than replacing the list, so any friends
            // passed in still show below the message.
            errorMessage?.let { message ->
                item { CircleErrorMessage(message, Modifier.fillMaxWidth()) }
            }
            // Zero or a negative count adds no row at all, so the link only exists while there is
            // something to open.
            if (pendingRequestCount > 0) {
                item {
                    TextButton(onClick = onOpenRequests) {
                        // The wording follows the count: 1 gives "1 friend request", 3 gives "3
                        // friend requests".
                        Text(
                            if (pendingRequestCount == 1) "1 friend request" else "$pendingRequestCount friend requests"
                        )
                    }
                }
            }
            // The spinner lives inside the empty placeholder, so loading is only visible while the
            // list is empty; a refresh with friends already present shows the existing cards and
            // no spinner.
            if (friends.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        if (isLoading) {
                            CircularProgressIndicator()
                        } else {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("Your Circle is empty", style = MaterialTheme.typography.titleMedium)
                                // Inviting reuses onAddFriend, so the empty state and the top bar
                                // action lead to the same place.
                                TextButton(onClick = onAddFriend) { Text("Invite a friend") }
                            }
                        }
                    }
                }
            }
            // Friend ids are the item keys, which keeps each row's state tied to its friend when
            // the list changes; LazyColumn requires the keys to be unique, so friends must not
            // repeat an id.
            items(friends, key = { it.id }) { friend ->
                Card(Modifier.fillMaxWidth().clickable { onOpenFriend(friend.id) }) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        CircleAvatar(sample = friend, sizeDp = 46)
                        // weight(1f) gives this column the width left over after the avatar and
                        // the trailing column, so a long note is cut short instead of pushing the
                        // timestamp off the card.
                        Column(Modifier.weight(1f)) {
                            Text(friend.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                            // A single line with an ellipsis keeps every card the same height
                            // whatever the note's length.
                            Text(
                                friend.lastNote,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            // lastActive is shown exactly as given; no date formatting happens
                            // here.
                            Text(friend.lastActive, style = MaterialTheme.typography.labelMedium)
                            // The badge appears only for a positive unread count. BadgedBox gets
                            // empty content, so only the badge itself is drawn.
                            if (friend.unreadCount > 0) {
                                BadgedBox(badge = { Badge { Text(friend.unreadCount.toString()) } }) {}
                            }
                        }
                    }
                }
            }
        }
    }
}
