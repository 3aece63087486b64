package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.torredex.notes.circle.rememberCirclePlatformActions
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.CircleViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import org.koin.compose.viewmodel.koinViewModel

// Composable entries for the circle routes (home, invite preview, compose and note
// preview). Each entry resolves its view models and hands them to CircleAuthGate.
@Composable
private fun AnimatedContentScope.circleHomeEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // View models come from the nearest ViewModelStoreOwner, which inside a NavHost is this back
    // stack entry. Each destination therefore gets its own instances, and they are created even
    // while CircleAuthGate withholds the content.
    val syncViewModel = koinViewModel<SyncViewModel>()
    val circleViewModel = koinViewModel<CircleViewModel>()
    val platformActions = rememberCirclePlatformActions()
    CircleAuthGate(syncViewModel) { circleHomeContent(circleViewModel, navController, platformActions) }
}

@Composable
private fun AnimatedContentScope.circleInvitePreviewEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // Decodes the typed route from this entry's arguments. The type must match the one this
    // destination was registered with.
    val route = backStackEntry.toRoute<Screen.CircleInvitePreview>()
    val syncViewModel = koinViewModel<SyncViewModel>()
    val circleViewModel = koinViewModel<CircleViewModel>()
    CircleAuthGate(syncViewModel) { circleInvitePreviewContent(circleViewModel, route, navController) }
}

@Composable
private fun AnimatedContentScope.circleComposeEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val route = backStackEntry.toRoute<Screen.CircleCompose>()
    val syncViewModel = koinViewModel<SyncViewModel>()
    val circleViewModel = koinViewModel<CircleViewModel>()
    // Only the compose screen resolves the AI write gate.
    val aiGateViewModel = koinViewModel<AiWriteGateViewModel>()
    CircleAuthGate(syncViewModel) { circleComposeContent(circleViewModel, route, navController, aiGateViewModel) }
}

@Composable
private fun AnimatedContentScope.circleNotePreviewEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val route = backStackEntry.toRoute<Screen.CircleNotePreview>()
    val syncViewModel = koinViewModel<SyncViewModel>()
    val circleViewModel = koinViewModel<CircleViewModel>()
    CircleAuthGate(syncViewModel) { circleNotePreviewContent(circleViewModel, route, navController) }
}
