package com.torredex.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.torredex.notes.ui.screens.circle.CircleComposerScreen
import com.torredex.notes.ui.screens.circle.CircleFriendSample
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.CircleEvent
import com.torredex.notes.ui.viewmodels.CircleViewModel

/**
 * The composer's UI state is read from the shared circleViewModel, not a per-destination instance.
 */
@Composable
fun AppNavHost(
    navController: NavHostController,
    startDestination: Screen,
    modifier: Modifier = Modifier,
    circleViewModel: CircleViewModel,
    aiGateViewModel: AiWriteGateViewModel,
) {
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
    ) {

        composable<Screen.CircleCompose> { backStackEntry ->
            val circleUiState by circleViewModel.uiState.collectAsState()
            // The route's friendId drives both the friend lookup and the send target, so a send
            // still goes to that friend while the placeholder is shown.
            val route = backStackEntry.toRoute<Screen.CircleCompose>()
            // Placeholder sample when the friend is not in the loaded list.
            val friendSample = circleUiState.friends
                .firstOrNull { friend -> friend.friendId == route.friendId }
                ?.toScreenSample()
                ?: CircleFriendSample(
                    id = route.friendId,
                    name = "Circle friend",
                    initials = "CF",
                    color = Color(0xFF7C5CFC),
                    "",
                    "",
                    0,
                )
            // Runs again whenever the route's friendId changes, reloading data and clearing send
            // status left from an earlier send.
            LaunchedEffect(route.friendId) {
                circleViewModel.refresh()
                circleViewModel.clearSendStatus()
            }
            // Keyed on the view model rather than the friend, so one collector keeps running
            // across friend changes until this destination leaves composition. Both events pop the
            // composer off the back stack.
            LaunchedEffect(circleViewModel) {
                circleViewModel.events.collect { event ->
                    when (event) {
                        CircleEvent.Dismiss,
                        CircleEvent.SendSucceeded -> navController.popBackStack()
                    }
                }
            }
            // launchSingleTop keeps repeated upgrade taps from stacking several Paywall entries.
            CircleComposerScreen(
                friend = friendSample,
                isSending = circleUiState.isSending,
                sendProgressStage = circleUiState.sendProgress,
                aiPrompt = circleUiState.aiPrompt,
                aiGeneratedText = circleUiState.aiGeneratedText,
                isAiLoading = circleUiState.isAiLoading,
                aiErrorMessage = circleUiState.aiErrorMessage,
                errorMessage = circleUiState.errorMessage,
                entitlementsViewModel = aiGateViewModel,
                onBack = { navController.popBackStack() },
                onSend = { title, blocks, color ->
                    circleViewModel.sendCircle(
                        friendId = route.friendId,
                        title = title,
                        noteBlocks = blocks,
                        color = color,
                    )
                },
                onClearError = circleViewModel::clearError,
                onAiPromptChanged = circleViewModel::updateAiPrompt,
                onGenerateAi = circleViewModel::requestAiCircleText,
                onUseAiText = circleViewModel::useGeneratedAiText,
                onClearAiError = circleViewModel::clearAiError,
                onUpgradeClick = {
                    navController.navigate(Screen.Paywall) { launchSingleTop = true }
                },
            )
        }
    }
}
