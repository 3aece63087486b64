package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.screens.NoteEditorScreen
import com.torredex.notes.ui.screens.SettingsScreen
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.NoteDetailViewModel
import com.torredex.notes.ui.viewmodels.SettingsViewModel
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun AppNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    accentArgb: Long = 0L,
    startDestination: Any = Screen.NoteList,
    onAccentChanged: (Long) -> Unit = {}
) {
    // The editor receives this layout's scope, so shared-element transitions work only while
    // NavHost stays inside it.
    SharedTransitionLayout {
        // Forward navigation slides left and back navigation slides right, each combined with a
        // 300 ms fade so both halves stay in sync.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = modifier,
            enterTransition = {
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left, tween(300)
                ) + fadeIn(tween(300))
            },
            exitTransition = {
                slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left, tween(300)
                ) + fadeOut(tween(300))
            },
            popEnterTransition = {
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right, tween(300)
                ) + fadeIn(tween(300))
            },
            popExitTransition = {
                slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right, tween(300)
                ) + fadeOut(tween(300))
            }
        ) {
            // Settings Screen
            composable<Screen.Settings> {
                val settingsViewModel: SettingsViewModel = koinViewModel()
                val syncViewModel: SyncViewModel = koinViewModel()
                val syncState by syncViewModel.uiState.collectAsState()
                // An Error auth state also counts as signed in, so the settings screen shows
                // signed-in controls after a sync failure.
                val isSignedIn = syncState.authState is SyncAuthState.Authenticated || syncState.authState is SyncAuthState.Error
                SettingsScreen(
                    viewModel = settingsViewModel,
                    onBack = { navController.popBackStack() },
                    isSignedIn = isSignedIn,
                    onSyncAction = syncViewModel::onCloudSyncAction
                )
            }
        }
    }
}
