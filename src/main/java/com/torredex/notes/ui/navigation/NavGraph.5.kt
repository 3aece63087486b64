package com.torredex.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import com.torredex.notes.circle.CirclePlatformActions
import com.torredex.notes.ui.screens.circle.CircleAddFriendScreen
import com.torredex.notes.ui.screens.circle.CircleRequestsScreen
import com.torredex.notes.ui.viewmodels.CircleViewModel
import kotlinx.coroutines.launch

// Circle requests and add-friend routes: they read circle state and forward user actions
// to the view model.
@Composable
private fun CircleRequestsRoute(
    circleViewModel: CircleViewModel,
    navController: NavHostController,
) {
    val state by circleViewModel.uiState.collectAsState()

    // Keyed on Unit, so the refresh runs each time this route enters composition, including on
    // return from another screen, but not on recomposition.
    LaunchedEffect(Unit) {
        circleViewModel.refreshIncomingRequests()
    }

    // Keyed on the view model, so collection restarts only if a different instance is passed, and
    // stops when the route leaves composition.
    LaunchedEffect(circleViewModel) {
        launch {
            circleViewModel.events.collect { event ->
                when (event) {
                    // Accepting a request closes this screen; all other events are ignored on this
                    // route.
                    CircleEvent.FriendRequestAccepted -> navController.popBackStack()
                    else -> Unit
                }
            }
        }
    }

    CircleRequestsScreen(
        requests = state.requests.map { request -> request.toScreenSample() },
        isLoading = state.isLoading,
        errorMessage = state.errorMessage,
        onBack = {
            navController.popBackStack()
        },
        onAccept = { requestId ->
            acceptRequestOnRequests(circleViewModel, requestId)
        },
        onDecline = { requestId ->
            declineRequestOnRequests(circleViewModel, requestId)
        },
    )
}

@Composable
private fun CircleAddFriendRoute(
    circleViewModel: CircleViewModel,
    navController: NavHostController,
    platformActions: CirclePlatformActions,
) {
    val state by circleViewModel.uiState.collectAsState()

    LaunchedEffect(circleViewModel) {
        circleViewModel.observeInvite()
    }

    // Sending a username request pushes the requests screen on top of this one, so back returns
    // here.
    CircleAddFriendScreen(
        inviteUrl = state.invite?.url,
        isLoading = state.isLoading,
        isSendingFriendRequest = state.isSendingFriendRequest,
        usernameRequestResult = state.usernameRequestResult,
        errorMessage = state.errorMessage,
        onBack = {
            navController.popBackStack()
        },
        onRefreshInvite = circleViewModel::refreshInvite,
        onResetInvite = circleViewModel::resetInvite,
        onShare = platformActions.shareText,
        onCopy = platformActions.copyText,
        onRetryUsername = circleViewModel::retryUsernameRequest,
        onSendFriendRequest = circleViewModel::requestFriendByUsername,
        onUsernameRequested = {
            navController.navigate(Screen.CircleRequests)
        },
    )
}

/**
 * Both handlers differ only in the accept flag passed to respondToRequest.
 */
private fun acceptRequestFromAddFriend(
    circleViewModel: CircleViewModel,
    requestId: String,
) {
    circleViewModel.respondToRequest(requestId, accept = true)
}

private fun declineRequestFromAddFriend(
    circleViewModel: CircleViewModel,
    requestId: String,
) {
    circleViewModel.respondToRequest(requestId, accept = false)
}
