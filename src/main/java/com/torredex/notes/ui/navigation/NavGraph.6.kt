package com.torredex.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.torredex.notes.ui.screens.circle.CircleComposerScreen
import com.torredex.notes.ui.screens.circle.CircleFriendSample
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.CircleViewModel

/**
 * The composer's UI state is read from the shared circleViewModel, not a per-destination instance.
 */
@Composable
private fun circleComposeContent(
    circleViewModel: CircleViewModel,
    route: Screen.CircleCompose,
    navController: NavHostController,
    aiGateViewModel: AiWriteGateViewModel,
) {
            val circleUiState by circleViewModel.uiState.collectAsState()
            // The route's friendId drives both the friend lookup and the send target, so a send
            // still goes to that friend while the placeholder is shown.
            // Placeholder sample when the friend is not in the loaded list.
            val friendSample = circleUiState.friends
                .firstOrNull { friend -> friend.friendId == route.friendId }
                ?.toScreenSample()
                ?: CircleFriendSample(
                    id = route.friendId,
                    name = "Circle friend",
                    initials = "CF",
                    avatarColor = Color(0xFF7C5CFC),
                    "",
                    "",
                    0,
                )
            // Runs again whenever the route's friendId changes, reloading data. sendNote itself
            // resets the send progress left from an earlier send.
            LaunchedEffect(route.friendId) {
                loadCircleCompose(circleViewModel, route)
            }
            // Keyed on the view model rather than the friend, so one collector keeps running
            // across friend changes until this destination leaves composition. A sent note
            // replaces the composer with the friend's sent notes.
            LaunchedEffect(circleViewModel) {
                collectCircleEvents(circleViewModel, navController)
            }
            // launchSingleTop keeps repeated upgrade taps from stacking several Paywall entries.
            CircleComposerScreen(
                friend = friendSample,
                isSending = circleUiState.isSending,
                sendProgress = circleUiState.sendProgress,
                aiPrompt = circleUiState.aiPrompt,
                aiGeneratedText = circleUiState.aiGeneratedText,
                isAiLoading = circleUiState.isAiLoading,
                aiErrorMessage = circleUiState.aiErrorMessage,
                errorMessage = circleUiState.errorMessage,
                aiGateViewModel = aiGateViewModel,
                onBackClick = { navController.popBackStack() },
                onSend = { title, blocks, color ->
                    circleViewModel.sendNote(
                        friendId = route.friendId,
                        title = title,
                        blocks = blocks,
                        color = color,
                    )
                },
                onDismissError = ErrorDismisser(circleViewModel),
                onAiPromptChange = CircleAiPromptUpdater(circleViewModel),
                onGenerateAi = { AiContentGenerator(circleViewModel)(it.orEmpty()) },
                onAiGeneratedTextChange = AiGeneratedTextUpdater(circleViewModel),
                onClearAi = AiAssistantClearer(circleViewModel),
                onOpenPaywall = {
                    navController.navigate(Screen.Paywall) { launchSingleTop = true }
                },
            )
}
