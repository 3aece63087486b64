package com.torredex.notes.ui.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.torredex.notes.AppLaunchAction
import com.torredex.notes.analytics.trackScreenView
import com.torredex.notes.data.PreferencesManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject

@Composable
fun AppNavigation(
    initialLaunchAction: AppLaunchAction? = null,
    launchActions: Flow<AppLaunchAction>? = null,
    onOpenNote: ((Long) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val navController = rememberNavController()
    val currentEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentEntry?.destination?.route
    val currentScreenName = analyticsScreenName(currentRoute)

    // Keyed on the mapped name, so moving between routes that map to the same name logs only once.
    // Routes with no mapping log nothing.
    LaunchedEffect(currentScreenName) {
        currentScreenName?.let { trackScreenView(it) }
    }

    // Keyed on the action, so recomposing with the same action does not handle it again. A null
    // action does nothing.
    LaunchedEffect(initialLaunchAction) {
        initialLaunchAction?.let { action ->
            // Wait until the nav graph has a back stack entry before navigating
            navController.currentBackStackEntryFlow.first()
            handleLaunchAction(
                navController = navController,
                action = action,
                onOpenNote = onOpenNote
            )
        }
    }

    // Restarts collection when the controller or the flow changes. onOpenNote is not a key, so the
    // collector keeps the callback it captured when it started.
    LaunchedEffect(navController, launchActions) {
        launchActions?.collect { action ->
            handleLaunchAction(
                navController = navController,
                action = action,
                onOpenNote = onOpenNote
            )
        }
    }

    NavigationScaffold(
        navController = navController,
        modifier = modifier,
        onOpenNote = onOpenNote
    ) { innerPadding ->
        AppNavHost(
            navController = navController,
            onOpenNote = onOpenNote,
            modifier = Modifier.padding(innerPadding)
        )
    }
}

@Composable
fun AppNavHost(
    navController: NavHostController,
    onOpenNote: ((Long) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val preferencesManager: PreferencesManager = koinInject()
    val onboardingCompleted by preferencesManager.onboardingCompleted.collectAsState(initial = null)

    // The preference starts as null until its first value is read. Composing nothing until then
    // means the start destination is picked from a real value, and the launch-action wait above
    // stays suspended until the graph exists.
    if (onboardingCompleted == null) return

    SharedTransitionLayout {
        val startDestination = if (onboardingCompleted == true) MainGraph else OnboardingGraph

        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = modifier,
            enterTransition = {
                when {
                    isEnteringPaywall() -> EnterTransition.None
                    isEnteringMainTab() -> EnterTransition.None
                    else -> defaultEnterTransition()
                }
            },
            exitTransition = {
                when {
                    isLeavingPaywall() -> ExitTransition.None
                    isLeavingMainTab() -> ExitTransition.None
                    else -> defaultExitTransition()
                }
            },
            popEnterTransition = {
                when {
                    // Branches are checked in order and the first true one decides. Reordering
                    // changes which transition is suppressed.
                    isLeavingSettings() -> EnterTransition.None
                    isEnteringPaywall() -> EnterTransition.None
                    isEnteringMainTab() -> EnterTransition.None
                    else -> defaultPopEnterTransition()
                }
            },
            popExitTransition = {
                when {
                    isEnteringPaywall() -> ExitTransition.None
                    isLeavingMainTab() -> ExitTransition.None
                    isLeavingSettings() -> ExitTransition.None
                    else -> defaultPopExitTransition()
                }
            }
        ) {
            // Onboarding flow
            onboardingGraph(
                navController = navController,
                onOpenNote = onOpenNote
            )

            // Main app flow
            mainGraph(
                onOpenNote = { noteId ->
                    openNote(
                        navController = navController,
                        noteId = noteId,
                        onOpenNote = onOpenNote
                    )
                },
                onOpenTab = { topLevelRoute ->
                    openTopLevelRoute(navController, topLevelRoute)
                }
            )
        }
    }
}

private fun analyticsScreenName(route: String?): String? {
    route ?: return null
    return when {
        // Routes are matched by substring because the route string carries more than the screen
        // name. The first match wins, so keep a name above any other name it contains.
        route.contains("CircleHome") -> AnalyticsParams.SCREEN_CIRCLE_HOME
        route.contains("Browse") -> AnalyticsParams.SCREEN_BROWSE
        route.contains("Calendar") -> AnalyticsParams.SCREEN_CALENDAR
        route.contains("Productivity") -> AnalyticsParams.SCREEN_PRODUCTIVITY
        route.contains("Settings") -> AnalyticsParams.SCREEN_SETTINGS
        route.contains("NoteDetail") -> AnalyticsParams.SCREEN_NOTE_DETAIL
        route.contains("Paywall") -> AnalyticsParams.SCREEN_PAYWALL
        route.contains("Onboarding") -> AnalyticsParams.SCREEN_ONBOARDING
        else -> null
    }
}

fun isMainScreen(route: String?): Boolean {
    // A null route counts as not a main screen.
    return route?.contains("Browse") == true ||
            route?.contains("Calendar") == true ||
            route?.contains("CircleHome") == true ||
            route?.contains("Productivity") == true
}

private fun handleLaunchAction(
    navController: NavHostController,
    action: AppLaunchAction,
    onOpenNote: ((Long) -> Unit)?
) {
    when (action) {
        AppLaunchAction.QuickAddNote -> navController.goToCreateNote(onOpenNote)
        AppLaunchAction.QuickCircleCheckIn -> navController.goToQuickCircleCheckIn(onOpenNote)
        is AppLaunchAction.OpenSavedNote -> openNote(
            navController = navController,
            noteId = action.noteId,
            onOpenNote = onOpenNote
        )
        is AppLaunchAction.CreateFromShare -> navController.goToCreateNoteFromShare(
            text = action.text,
            url = action.url,
            onOpenNote = onOpenNote
        )
    }
}

/**
 * A null route is never a paywall route.
 */
fun isPaywallRoute(route: String?): Boolean = route?.contains("Paywall") == true

fun openNote(
    navController: NavHostController,
    noteId: Long,
    onOpenNote: ((Long) -> Unit)?
) {
    // A supplied callback takes over opening the note, and the graph does not navigate.
    if (onOpenNote != null) {
        onOpenNote(noteId)
    } else {
        navController.navigate(Screen.NoteDetail(noteId)) {
            // If a note detail is already on top, it is reused rather than stacked again.
            launchSingleTop = true
        }
    }
}
