package com.torredex.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.torredex.notes.ui.screens.circle.CircleInvitePreviewScreen
import com.torredex.notes.ui.viewmodels.CircleNavigationEvent
import com.torredex.notes.ui.viewmodels.CircleViewModel
import kotlinx.coroutines.flow.collectLatest

// Members used here but declared elsewhere:
//   private fun CircleInviteResolution.toScreenSample(): CircleFriendSample
internal fun NavHostController.navigateSingleTop(route: String) = navigate(route) { launchSingleTop = true }

@Composable
private fun circleInvitePreviewRoute(
    circleViewModel: CircleViewModel,
    route: Screen.CircleInvitePreview,
    navController: NavHostController,
) {
    val uiState by circleViewModel.uiState.collectAsState()

    LaunchedEffect(route.token) {
        circleViewModel.requestInvite(route.token)
    }

    LaunchedEffect(circleViewModel) {
        circleViewModel.navigationEvents.collectLatest { event ->
            when (event) {
                CircleNavigationEvent.BackToList -> navController.popBackStack()
                is CircleNavigationEvent.FriendProfile ->
                    navController.navigate(Screen.CircleFriend(event.friendId)) {
                        launchSingleTop = true
                    }
            }
        }
    }

    val resolution = uiState.inviteResolution
    CircleInvitePreviewScreen(
        sample = resolution?.toScreenSample(),
        inviteState = resolution?.state,
        requestId = resolution?.requestId,
        isWorking = uiState.isLoading,
        errorMessage = uiState.errorMessage,
        onBack = remember(navController) { { navController.popBackStack() } },
        onAccept = remember(circleViewModel) { { token -> circleViewModel.acceptInvite(token) } },
        onDecline = remember(circleViewModel) { { token -> circleViewModel.declineInvite(token) } },
        onOpenFriend = remember(navController) { { friendId -> navController.navigate(Screen.CircleFriend(friendId)) } },
    )
}
