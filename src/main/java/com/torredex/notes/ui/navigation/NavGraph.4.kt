package com.torredex.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.torredex.notes.ui.screens.circle.CircleFriendSample
import com.torredex.notes.ui.screens.circle.CircleFriendScreen
import com.torredex.notes.ui.viewmodels.CircleViewModel

// Circle friend destination: gathers friend and note data for its screen and wires up its callbacks.
@Composable
private fun CircleFriendDestination(
    circleViewModel: CircleViewModel,
    route: Screen.CircleFriend,
    navController: NavHostController,
) {
    val state by circleViewModel.uiState.collectAsState()
    // Keyed on the friend id, so opening another friend cancels any running loads and starts new
    // ones, while recomposing with the same id does not reload.
    LaunchedEffect(route.friendId) {
        circleViewModel.loadFriendWorkspace(route.friendId)
        circleViewModel.loadFriendNotes(route.friendId)
    }
    // Keyed on the view model rather than the route, so one collector lives for the whole
    // destination and is not restarted on every recomposition.
    LaunchedEffect(circleViewModel) {
        circleViewModel.effects.collect { effect ->
            // Leave the screen once this friend is no longer part of the circle.
            if (effect is CircleEffect.FriendRemoved && effect.friendId == route.friendId) {
                navController.popBackStack()
            }
        }
    }
    // Falls back to a placeholder friend while the circle data has not been loaded yet.
    val friendSample = state.friends.firstOrNull { it.friendId == route.friendId }?.toScreenSample()
        ?: CircleFriendSample(
            route.friendId,
            "Circle friend",
            "CF",
            Color(0xFF7C5CFC),
            "",
            "",
            0,
        )
    // Callbacks are wrapped in remember so the screen receives the same lambda instances across
    // recompositions instead of new ones each time.
    CircleFriendScreen(
        friend = friendSample,
        receivedNotes = state.receivedNotes.map { it.toScreenSample() },
        sentNotes = state.sentNotes.map { it.toScreenSample() },
        isLoading = state.isLoading,
        errorMessage = state.errorMessage,
        initialTab = route.initialTab,
        onBack = remember(navController) { { navController.popBackStack() } },
        onComposePrivateNote = remember(navController) {
            { friendId -> navController.navigate(Screen.CircleCompose(friendId)) }
        },
        onOpenNote = remember(navController) {
            { friendId, noteId, direction ->
                navController.navigate(
                    Screen.CircleNotePreview(friendId = friendId, noteId = noteId, direction = direction),
                )
            }
        },
        onRespondFriendRequest = remember(circleViewModel) { circleViewModel::respondToFriendRequest },
    )
}
