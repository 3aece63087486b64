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
import com.torredex.notes.ui.screens.NoteEditorScreen
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.NoteDetailViewModel
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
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
            // Note Editor
            composable<Screen.NoteDetail> { backStackEntry ->
                val route = backStackEntry.toRoute<Screen.NoteDetail>()
                // The view model is scoped to this back stack entry, so each NoteDetail entry gets
                // its own instance bound to its noteId.
                val viewModel: NoteDetailViewModel = koinViewModel {
                    parametersOf(route.noteId)
                }
                val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
                val aiGateViewModel: AiWriteGateViewModel = koinViewModel()
                val subscriptionStatus by subscriptionViewModel.subscriptionStatus.collectAsState()
                // The paywall clears everything above the start destination, saving that state, so
                // back from the paywall skips the editor; launchSingleTop stops repeated taps from
                // stacking paywalls.
                NoteEditorScreen(
                    viewModel = viewModel,
                    aiGateViewModel = aiGateViewModel,
                    onBack = { navController.popBackStack() },
                    subscriptionStatus = subscriptionStatus,
                    onOpenPaywall = { navController.navigate(Screen.Paywall) { popUpTo(navController.graph.findStartDestination().id) { saveState = true }; launchSingleTop = true } },
                    noteId = route.noteId,
                    sharedTransitionScope = this@SharedTransitionLayout,
                    animatedVisibilityScope = this@composable
                )
            }
        }
    }
}
