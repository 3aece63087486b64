package com.torredex.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.torredex.notes.AppLaunchAction
import com.torredex.notes.circle.CircleFriend
import com.torredex.notes.circle.CircleFriendRequest
import com.torredex.notes.circle.CircleInviteResolution
import com.torredex.notes.circle.CircleNoteSummary
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.common.NoteContentCodec
import com.torredex.notes.ui.reminder.ReminderNotificationPermissionEffect
import com.torredex.notes.ui.screens.circle.CircleFriendSample
import com.torredex.notes.ui.screens.circle.CircleNoteSample
import com.torredex.notes.ui.screens.circle.CircleSignInScreen
import com.torredex.notes.ui.sync.SyncGoogleSignInEffect
import com.torredex.notes.ui.viewmodels.SyncViewModel
import kotlin.time.Instant

@Composable
private fun CircleAuthGate(
    syncViewModel: SyncViewModel,
    content: @Composable () -> Unit
) {
    // This effect runs whatever the auth state is, so it stays composed while the sign-in screen
    // is shown.
    SyncGoogleSignInEffect(syncViewModel = syncViewModel)
    val syncState by syncViewModel.uiState.collectAsState()
    // Only Authenticated composes the gated content. Every other state shows the sign-in screen
    // instead.
    when (val state = syncState.authState) {
        is SyncAuthState.Authenticated -> {
            // Notification permission is requested only once the user is authenticated.
            ReminderNotificationPermissionEffect(true)
            content()
        }
        // Sign-in is disabled while auth initializes and when it is unconfigured. In those states
        // the button does nothing.
        SyncAuthState.Initializing -> {
            CircleSignInScreen(
                isLoading = true,
                onSignIn = {}
            )
        }
        SyncAuthState.Unconfigured -> {
            CircleSignInScreen(
                isLoading = false,
                statusMessage = "Circle is unavailable in this build because account services are not configured.",
                onSignIn = {}
            )
        }
        is SyncAuthState.Error -> {
            CircleSignInScreen(
                isLoading = false,
                statusMessage = state.message,
                onSignIn = syncViewModel::connectWithGoogle
            )
        }
        SyncAuthState.SignedOut -> {
            CircleSignInScreen(
                isLoading = false,
                onSignIn = syncViewModel::connectWithGoogle
            )
        }
    }
}

private fun CircleFriend.toScreenSample(): CircleFriendSample {
    val safeDisplayName = displayName
    val preview = latestTitle ?: "Send the first note"
    // A friend with no latest note shows "New" as the time.
    val time = latestAt?.toCircleDateLabel() ?: "New"
    return CircleFriendSample(
        id = friendId,
        displayName = safeDisplayName,
        initials = safeDisplayName.toInitials(),
        color = stableCircleColor(friendId),
        preview = preview,
        time = time,
        unreadCount = unreadCount,
        username = username
    )
}

/**
 * The row id is the request id, but the color comes from senderId.
 */
private fun CircleFriendRequest.toScreenSample() = CircleFriendSample(
    id = requestId,
    displayName = displayName,
    initials = displayName.toInitials(),
    color = stableCircleColor(senderId),
    preview = "Wants to join your Circle",
    time = createdAt.toCircleDateLabel(),
    unreadCount = 0,
    username = username,
    status = status
)

private fun CircleInviteResolution.toScreenSample(): CircleFriendSample? {
    // With no inviter id there is nothing to key the id or color on, so no sample is built.
    val id = inviterId ?: return null
    val safeName = displayName ?: "Liquid Notes user"
    return CircleFriendSample(
        id = id,
        displayName = safeName,
        initials = safeName.toInitials(),
        color = stableCircleColor(id),
        preview = "",
        time = "",
        unreadCount = 0,
        username = username
    )
}

private fun CircleNoteSummary.toScreenSample(): CircleNoteSample {
    return CircleNoteSample(
        id = noteId,
        title = title.ifBlank { "Untitled note" },
        preview = NoteContentCodec.extractPreviewText(content).ifBlank { "Rich note" },
        sentAt = runCatching { Instant.parse(sentAt).toEpochMilliseconds() }.getOrDefault(0L),
        color = color.toComposeColor() ?: Color(0xFFF1ECFF),
        isNew = openedAt == null,
        imageUri = imageUri,
        imageCount = imageCount
    )
}

/**
 * Takes the first letter of at most two words, uppercased. For example, "  red fox den" gives
 * "RF", and a blank name gives "LN".
 */
private fun String.toInitials(): String = trim()
    .split("\\s+".toRegex())
    .filter { it.isNotBlank() }
    .take(2)
    .mapNotNull { it.firstOrNull()?.uppercaseChar() }
    .joinToString("")
    .ifBlank { "LN" }
