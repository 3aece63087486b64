package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.CircleViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import org.koin.compose.viewmodel.koinViewModel

// The circle compose entry: it resolves its view models and hands them to CircleAuthGate.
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
