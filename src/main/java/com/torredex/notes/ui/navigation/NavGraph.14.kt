package com.torredex.notes.ui.navigation

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.NavHost

// This file holds one slice of the navigation graph code: the nav host's
// shared-transition content and the small helpers it and the launch-action
// code rely on. Members used here but defined in other parts of this file:
//
// private fun rememberOnboardingCompleted(): State<Boolean?>
// private fun appNavHostEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition
// private fun appNavHostExitTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition
// private fun appNavHostPopEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition
// private fun appNavHostPopExitTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition
// private fun appNavHostBuilder(navController: NavHostController, onOpenNote: (Long) -> Unit, sharedTransitionScope: SharedTransitionScope, builder: NavGraphBuilder): Unit

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun AppNavHost(
    navController: NavHostController,
    onOpenNote: (Long) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val onboardingCompleted by rememberOnboardingCompleted()

    // Wait until the stored onboarding flag has loaded.
    if (onboardingCompleted == null) return

    // Reached only once the flag is non-null, so NavHost is never created with a start destination
    // guessed before the flag loads.
    SharedTransitionLayout {
        // Determine start destination reactively from the onboarding flag
        val startDest: Screen = if (onboardingCompleted == true) Screen.Browse() else Screen.Onboarding

        NavHost(
            navController = navController,
            startDestination = startDest,
            modifier = modifier,
            enterTransition = { appNavHostEnterTransition(this) },
            exitTransition = { appNavHostExitTransition(this) },
            popEnterTransition = { appNavHostPopEnterTransition(this) },
            popExitTransition = { appNavHostPopExitTransition(this) },
        ) {
            // Passes the SharedTransitionLayout scope so destinations built here can share
            // elements across transitions.
            appNavHostBuilder(navController, onOpenNote, this@SharedTransitionLayout, this)
        }
    }
}

// Nav options used when opening a note.
private fun openNoteNavOptions(builder: NavOptionsBuilder) {
    // Opening the same note again while it is on top reuses that entry instead of stacking a
    // duplicate.
    builder.launchSingleTop = true
}

// Nav options for the launch action that first pops back to Browse, keeping its saved state.
private fun launchActionBrowseNavOptions(builder: NavOptionsBuilder) {
    // Browse itself is not inclusive here, so it stays on the back stack. saveState lets the
    // popped destinations above it be restored later.
    builder.popUpTo(Screen.Browse()) { saveState = true }
    builder.launchSingleTop = true
}

// Nav options for the remaining launch actions.
private fun launchActionNavOptions(builder: NavOptionsBuilder) {
    // Repeating a launch action does not stack duplicate copies of its destination.
    builder.launchSingleTop = true
}
