package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.composable
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.toRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.torredex.notes.AppLaunchAction
import com.torredex.notes.analytics.trackScreenView
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.ui.common.normalizeNoteHtml
import com.torredex.notes.ui.screens.OnboardingScreen
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
import com.torredex.notes.ui.viewmodels.NoteDetailViewModel
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.screens.NoteEditorScreen
import com.torredex.notes.ui.screens.PaywallScreen
import com.torredex.notes.ui.screens.PersonalizationScreen
import com.torredex.notes.ui.viewmodels.OnboardingViewModel
import com.torredex.notes.ui.viewmodels.SettingsViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.navigation.toRoute
import com.torredex.notes.subscription.SubscriptionStatus
import com.torredex.notes.ui.screens.ArchiveScreen
import com.torredex.notes.ui.screens.CalendarScreen
import com.torredex.notes.ui.screens.GroupsScreen
import com.torredex.notes.ui.screens.NotesListScreen
import com.torredex.notes.ui.viewmodels.ArchivedBrowseViewModel
import com.torredex.notes.ui.viewmodels.BrowseViewModel
import com.torredex.notes.ui.viewmodels.HomeViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.context.GlobalContext
import kotlin.time.Clock
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.screens.AiUsageScreen
import com.torredex.notes.ui.screens.PremiumActiveScreen
import com.torredex.notes.ui.screens.ProfileScreen
import com.torredex.notes.ui.screens.SettingsScreen
import com.torredex.notes.ui.viewmodels.AiUsageViewModel
import com.torredex.notes.ui.viewmodels.ProfileViewModel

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

// One slice of the graph per area: the nav host, the app's destinations, and the small helpers
// the destinations and the launch-action code rely on.
@OptIn(ExperimentalSharedTransitionApi::class)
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

    // Reached only once the flag is non-null, so NavHost is never created with a start destination
    // guessed before the flag loads.
    SharedTransitionLayout {
        // The start destination comes from the flag's first value and is kept: a new start
        // destination would replace the graph, so finishing onboarding would skip personalization.
        val startDest: Screen = remember { if (onboardingCompleted == true) Screen.Browse() else Screen.Onboarding }

        NavHost(
            navController = navController,
            startDestination = startDest,
            modifier = modifier,
            enterTransition = { appEnterTransition() },
            exitTransition = { appExitTransition() },
            popEnterTransition = { appPopEnterTransition() },
            popExitTransition = { appPopExitTransition() },
        ) {
            // Passes the SharedTransitionLayout scope so destinations built here can share
            // elements across transitions.
            addAppDestinations(
                navController,
                { noteId -> openNote(navController, noteId, onOpenNote) },
                this@SharedTransitionLayout,
            )
        }
    }
}

// Registers the app destinations on the NavGraphBuilder; each destination's content
// is provided by its own screen function.
private fun NavGraphBuilder.addAppDestinations(
    navController: NavHostController,
    onOpenNote: (noteId: Long) -> Unit,
    sharedTransitionScope: SharedTransitionScope,
) {
    // TaskDetail takes its content from the compiled singleton instead of an inline screen call,
    // so this builder passes it no navController, onOpenNote or sharedTransitionScope.
    composable<Screen.TaskDetail>(
        content = ComposableSingletons_NavGraphKt.taskDetailContent,
    )

    paywall(navController)

    onboarding(navController)

    personalization(navController)

    noteDetail(navController, sharedTransitionScope)

    // The type argument is the route; inside, this is the AnimatedContentScope and it is the
    // NavBackStackEntry carrying the route's arguments.
    composable<Screen.Home> {
        homeScreenContent(navController, it)
    }

    // Browse and Archived get sharedTransitionScope along with the AnimatedContentScope;
    // shared-element transitions need both scopes, so a screen missing either cannot take part.
    browseComposable(navController, onOpenNote, sharedTransitionScope)

    archiveComposable(navController, onOpenNote, sharedTransitionScope)

    // Calendar opens notes through onOpenNote but gets no shared transition scope.
    calendarComposable(onOpenNote)

    settings(navController)

    composable<Screen.Profile> {
        profileScreen(navController, this, it)
    }

    composable<Screen.PremiumActive> {
        premiumActiveScreen(navController, this, it)
    }

    aiUsage(navController)
}

// Maps a navigation route to the screen name reported to analytics.
private fun analyticsScreenName(route: String?): String? = when {
    // The first matching substring wins, so "CircleHome" must stay above "Home", which it
    // contains. Routes that match nothing, and a null route, report no screen name.
    route == null -> null
    "CircleHome" in route -> "Circle"
    "Home" in route -> "Home"
    "Browse" in route -> "Browse"
    "Archived" in route -> "Archived"
    "Calendar" in route -> "Calendar"
    "CircleFriend" in route -> "CircleFriend"
    "CircleRequests" in route -> "CircleRequests"
    "CircleAddFriend" in route -> "CircleAddFriend"
    "CircleInvitePreview" in route -> "CircleInvitePreview"
    "CircleCompose" in route -> "CircleCompose"
    "CircleNotePreview" in route -> "CircleNotePreview"
    "Productivity" in route -> "Productivity"
    "NoteDetail" in route -> "NoteDetail"
    "TaskDetail" in route -> "TaskDetail"
    "Settings" in route -> "Settings"
    "Profile" in route -> "Profile"
    "PremiumActive" in route -> "PremiumActive"
    "Paywall" in route -> "Paywall"
    "AiUsage" in route -> "AiUsage"
    else -> null
}

fun isMainScreen(route: String?): Boolean {
    // A null route counts as not a main screen.
    return route?.contains("Browse") == true ||
            route?.contains("Calendar") == true ||
            route?.contains("CircleHome") == true ||
            route?.contains("Productivity") == true
}

internal suspend fun handleLaunchAction(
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
        AppLaunchAction.CreateNote -> openNote(navController, 0L, onOpenNote)
        is AppLaunchAction.OpenNote -> openNote(navController, action.noteId, onOpenNote)
        is AppLaunchAction.OpenGroup -> {
            navController.navigate(Screen.Browse(action.groupId)) { launchActionBrowseNavOptions(this) }
        }
        is AppLaunchAction.OpenCircleInvite -> {
            navController.navigate(
                Screen.CircleInvitePreview(action.token)
            ) { launchActionNavOptions(this) }
        }
        is AppLaunchAction.OpenCircleNote -> {
            navController.navigate(
                Screen.CircleNotePreview(action.friendId, action.noteId, "received")
            ) { launchActionNavOptions(this) }
        }
        AppLaunchAction.OpenCircleRequests -> {
            navController.navigate(Screen.CircleRequests) { launchActionNavOptions(this) }
        }
        is AppLaunchAction.OpenCircleFriend -> {
            navController.navigate(Screen.CircleFriend(action.friendId)) { launchActionNavOptions(this) }
        }
    }
}

// A note id of 0 opens a new, empty note.
private fun NavHostController.goToCreateNote(onOpenNote: ((Long) -> Unit)?) = openNote(this, 0L, onOpenNote)

// Opens the Circle tab, where a friend is picked to send a note to.
private fun NavHostController.goToQuickCircleCheckIn(onOpenNote: ((Long) -> Unit)?) =
    navigate(Screen.CircleHome) { launchActionNavOptions(this) }

// The shared text and link become the body of a new note, which then opens like any saved note.
private suspend fun NavHostController.goToCreateNoteFromShare(
    text: String?,
    url: String?,
    onOpenNote: ((Long) -> Unit)?
) {
    val now = Clock.System.now().toEpochMilliseconds()
    val noteId = GlobalContext.get().get<NoteRepository>().insertNote(
        title = "",
        content = normalizeNoteHtml(listOfNotNull(text, url).joinToString("\n")),
        dateCreated = now,
        dateModified = now,
    )
    openNote(this, noteId, onOpenNote)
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
            openNoteNavOptions(this)
            // If a note detail is already on top, it is reused rather than stacked again.
            launchSingleTop = true
        }
    }
}

// Opening the paywall slides it up; switching between main screens is instant.
private fun AnimatedContentTransitionScope<NavBackStackEntry>.appEnterTransition(): EnterTransition {
    val fromMain = isMainScreen(initialState.destination.route)
    val toMain = isMainScreen(targetState.destination.route)
    val fromPaywall = isPaywallRoute(initialState.destination.route)
    val toPaywall = isPaywallRoute(targetState.destination.route)
    return when {
        // The paywall check must come before the main-screen check, so the slide wins even when
        // the paywall route also counts as a main screen.
        !fromPaywall && toPaywall ->
            slideInVertically(tween(360, easing = LinearOutSlowInEasing)) { fullHeight -> fullHeight } +
                fadeIn(tween(320, easing = LinearOutSlowInEasing))
        fromMain && toMain -> EnterTransition.None
        else -> fadeIn(tween(400))
    }
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.appExitTransition(): ExitTransition {
    val fromMain = isMainScreen(initialState.destination.route)
    val toMain = isMainScreen(targetState.destination.route)
    val fromPaywall = isPaywallRoute(initialState.destination.route)
    val toPaywall = isPaywallRoute(targetState.destination.route)
    return when {
        // The screen underneath stays still while the paywall slides up over it.
        !fromPaywall && toPaywall -> ExitTransition.None
        fromMain && toMain -> ExitTransition.None
        else -> fadeOut(tween(400))
    }
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.appPopEnterTransition(): EnterTransition =
    if (isPaywallRoute(initialState.destination.route) && !isPaywallRoute(targetState.destination.route)) {
        // The revealed screen appears without animation, so only the paywall visibly moves away.
        EnterTransition.None
    } else {
        fadeIn(tween(400))
    }

// Leaving the paywall slides it back down.
private fun AnimatedContentTransitionScope<NavBackStackEntry>.appPopExitTransition(): ExitTransition =
    if (isPaywallRoute(initialState.destination.route) && !isPaywallRoute(targetState.destination.route)) {
        slideOutVertically(tween(220, easing = FastOutLinearInEasing)) { fullHeight -> fullHeight } +
            fadeOut(tween(180, easing = FastOutLinearInEasing))
    } else {
        fadeOut(tween(400))
    }

private fun NavGraphBuilder.noteDetail(
    navController: NavHostController,
    sharedTransitionScope: SharedTransitionScope,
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
            sharedTransitionScope = sharedTransitionScope,
            animatedVisibilityScope = this@composable
        )
    }
}

private fun NavGraphBuilder.paywall(navController: NavHostController) {
    composable<Screen.Paywall> {
        // Keyed on navController so the same lambda instance survives recomposition; a fresh
        // lambda each time would count as a changed parameter for PaywallScreen.
        val onBack = remember(navController) {
            {
                navController.popBackStack()
                // popBackStack returns Boolean, so the trailing Unit makes this lambda () -> Unit
                // rather than () -> Boolean.
                Unit
            }
        }
        val onUpgrade = remember(navController) {
            {
                navController.navigate(Screen.PremiumActive) {
                    popUpToInclusive(Screen.Paywall)
                }
                Unit
            }
        }
        PaywallScreen(
            onDismiss = onBack,
            onPurchaseCompleted = onUpgrade,
        )
    }
}

private fun NavGraphBuilder.onboarding(navController: NavHostController) {
    composable<Screen.Onboarding> {
        // Both view models come from this destination's back stack entry, so they persist across
        // recomposition while Onboarding stays on the stack.
        val onboardingViewModel: OnboardingViewModel = koinViewModel()
        val syncViewModel: SyncViewModel = koinViewModel()
        // Once onboarding finishes, continue to the personalization step.
        val onComplete = remember(navController) {
            {
                navController.navigate(Screen.Personalization) {
                    popUpToInclusive(Screen.Onboarding)
                }
                Unit
            }
        }
        OnboardingScreen(onboardingViewModel, syncViewModel, onComplete)
    }
}

private fun NavGraphBuilder.personalization(navController: NavHostController) {
    composable<Screen.Personalization> {
        val settingsViewModel: SettingsViewModel = koinViewModel()
        val onContinue = remember(navController) {
            {
                navController.navigate(Screen.Browse()) {
                    popUpToInclusive(Screen.Personalization)
                }
                Unit
            }
        }
        PersonalizationScreen(settingsViewModel, onContinue)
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

private fun NavOptionsBuilder.singleTopOptions() {
    // Avoids stacking a second copy of a destination that is already on top, e.g. after repeated
    // taps.
    launchSingleTop = true
}

// Removes the given screen from the back stack together with everything above it.
private inline fun <reified T : Screen> NavOptionsBuilder.popUpToInclusive(target: T) {
    popUpTo(target) { inclusive = true }
    launchSingleTop = true
}

// --- Notes tab, Archive, Groups (Home) and Calendar destinations ---

private fun NavGraphBuilder.browseComposable(
    navController: NavHostController,
    onOpenNote: (Long) -> Unit,
    sharedTransitionScope: SharedTransitionScope
) {
    composable<Screen.Browse> { backStackEntry ->
        val args = backStackEntry.toRoute<Screen.Browse>()
        val viewModel = koinViewModel<BrowseViewModel>()
        val syncViewModel = koinViewModel<SyncViewModel>()
        val subscriptionViewModel = koinViewModel<SubscriptionViewModel>()
        // Collected as state so isPremium and the subscription click always read the latest
        // status.
        val subscriptionStatusState = subscriptionViewModel.subscriptionStatus.collectAsState()
        val subscriptionStatus by subscriptionStatusState

        // Keyed only on groupId, so recomposition does not re-run this and a note is not created
        // again; a change to query or intent alone does not re-apply them.
        LaunchedEffect(args.groupId) {
            // A null query becomes an empty string, which resets any previous search text.
            viewModel.search(args.query.orEmpty())
            selectBrowseGroup(args, viewModel)
            if (args.intent == Screen.Browse.Intent.NewGroupedNote) {
                viewModel.createNoteInGroup(args.groupId)
            }
        }

        // this@composable is the destination's AnimatedContentScope, which shared-element
        // transitions pair with sharedTransitionScope.
        NotesListScreen(
            viewModel = viewModel,
            syncViewModel = syncViewModel,
            onNoteClick = { noteId -> onOpenNote(noteId) },
            onProfileClick = { navController.navigate(Screen.Profile) },
            onSubscriptionClick = { navController.navigateByPlan(subscriptionStatusState) },
            isPremium = subscriptionStatus.isPremium,
            sharedTransitionScope = sharedTransitionScope,
            animatedContentScope = this@composable
        )
    }
}

private fun NavGraphBuilder.archiveComposable(
    navController: NavHostController,
    onOpenNote: (Long) -> Unit,
    sharedTransitionScope: SharedTransitionScope
) {
    composable<Screen.Archived> {
        val viewModel = koinViewModel<ArchivedBrowseViewModel>()

        ArchiveScreen(
            viewModel = viewModel,
            onNoteOpen = { noteId -> onOpenNote(noteId) },
            onBack = { navController.popBackStack() },
            sharedTransitionScope = sharedTransitionScope,
            animatedContentScope = this@composable
        )
    }
}

@Composable
private fun AnimatedContentScope.homeScreenContent(
    navController: NavHostController,
    it: NavBackStackEntry
) {
    val homeViewModel: HomeViewModel = koinViewModel()
    GroupsScreen(
        homeViewModel,
        remember(navController) { { groupId: Long -> openGroup(navController, groupId) } }
    )
}

private fun NavGraphBuilder.calendarComposable(onOpenNote: (Long) -> Unit) {
    composable<Screen.Calendar> {
        // koinViewModel here is scoped to this back stack entry, so Calendar gets its own
        // BrowseViewModel rather than sharing Browse's instance.
        val viewModel = koinViewModel<BrowseViewModel>()
        val subscriptionViewModel = koinViewModel<SubscriptionViewModel>()
        val subscriptionStatus by subscriptionViewModel.subscriptionStatus.collectAsState()
        CalendarScreen(
            viewModel = viewModel,
            onOpenNote = { noteId -> onOpenNote(noteId) },
            isPremium = subscriptionStatus.isPremium,
        )
    }
}

// Shows the browse screen for a group, keeping the saved state of the previous browse entry.
private fun openGroup(navController: NavHostController, groupId: Long) {
    navController.navigate(Screen.Browse(groupId)) {
        // Popping back to the Browse entry keeps one Browse entry on the stack instead of adding
        // one per opened group.
        popUpTo(Screen.Browse()) {
            saveState = true
        }
        launchSingleTop = true
    }
}

// Parses "#RRGGBB" or "#AARRGGBB"; anything else yields null.
internal fun String?.toComposeColor(): Color? {
    val raw = this?.removePrefix("#") ?: return null
    // Non-hex text fails here. Valid hex of the wrong length, such as "#123", is rejected by the
    // length check below.
    val parsed = raw.toLongOrNull(16) ?: return null
    return when (raw.length) {
        // Six digits carry no alpha, so full opacity is OR-ed in. For example, "FF8800" becomes
        // 0xFFFF8800. toInt() keeps the low 32 bits as ARGB.
        6 -> Color((0xFF000000L or parsed).toInt())
        8 -> Color(parsed.toInt())
        else -> null
    }
}

// ── Settings, profile, plan routing and AI usage ────────────────────────────

private fun NavGraphBuilder.settings(navController: NavHostController) {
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

@Composable
private fun profileScreen(navController: NavHostController, animatedVisibilityScope: AnimatedContentScope, it: NavBackStackEntry) {
    // Each view model is resolved for the current ViewModelStoreOwner, here the back-stack entry,
    // so it survives recomposition and is cleared when this destination leaves the stack.
    val syncVm: SyncViewModel = koinViewModel()
    val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
    val profileViewModel: ProfileViewModel = koinViewModel()
    // Reading this state makes the destination recompose whenever the subscription status emits a
    // new value.
    val subscriptionStatusState = subscriptionViewModel.subscriptionStatus.collectAsState()
    val subscriptionStatus = subscriptionStatusFor(subscriptionStatusState)
    // The trailing Unit discards the Boolean from popBackStack so the handler is a plain () ->
    // Unit. Keying on navController rebuilds it only if the controller changes.
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    // This goes to the same destination as onOpenSettings.
    val onGoToPrivacy = remember(navController) {
        {
            navController.navigate(Screen.Settings) { singleTopOptions() }
        }
    }
    val onGoToTasks = remember(navController) {
        {
            navController.navigate(Screen.Archived) { singleTopOptions() }
        }
    }
    // Keyed on the state object so the click handler reads the latest status when invoked
    val onSubscriptionClick = remember(subscriptionStatusState, navController) {
        {
            navController.navigateByPlan(subscriptionStatusState)
        }
    }
    val onAiUsageClick = remember(navController) {
        {
            navController.navigate(Screen.AiUsage) { singleTopOptions() }
        }
    }
    val onOpenSettings = remember(navController) {
        {
            navController.navigate(Screen.Settings) { singleTopOptions() }
        }
    }
    ProfileScreen(
        syncVm = syncVm,
        profileVm = profileViewModel,
        subscriptionStatus = subscriptionStatus,
        onBack = onBack,
        onGoToPrivacy = onGoToPrivacy,
        onGoToTasks = onGoToTasks,
        onSubscriptionClick = onSubscriptionClick,
        onAiUsageClick = onAiUsageClick,
        onOpenSettings = onOpenSettings,
    )
}

@Composable
private fun premiumActiveScreen(navController: NavHostController, animatedVisibilityScope: AnimatedContentScope, it: NavBackStackEntry) {
    val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
    val subscriptionStatusState = subscriptionViewModel.subscriptionStatus.collectAsState()
    val subscriptionStatus = subscriptionStatusFor(subscriptionStatusState)
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    val onChangePlan = remember(navController) {
        {
            navController.navigate(Screen.Paywall) { singleTopOptions() }
        }
    }
    PremiumActiveScreen(
        subscriptionStatus = subscriptionStatus,
        onBack = onBack,
        onChangePlan = onChangePlan,
    )
}

private fun NavGraphBuilder.aiUsage(navController: NavHostController) {
    composable<Screen.AiUsage> {
        val vm: AiUsageViewModel = koinViewModel()
        val onBack = remember(navController) {
            {
                // The trailing Unit discards popBackStack's Boolean result, as on the paywall
                // route.
                navController.popBackStack()
                Unit
            }
        }
        AiUsageScreen(viewModel = vm, onBack = onBack)
    }
}

private fun subscriptionStatusFor(
    subscriptionStatus: State<SubscriptionStatus>
): SubscriptionStatus = subscriptionStatus.value

private fun NavHostController.navigateToPaywall() {
    navigate(Screen.Paywall) {
        singleTopOptions()
    }
}

private fun NavHostController.navigateToPremiumActive() {
    navigate(Screen.PremiumActive) {
        singleTopOptions()
    }
}

// The plan routing: a free user goes to the paywall, a premium user to PremiumActive.
// Does nothing while the subscription status is still loading.
private fun NavHostController.navigateByPlan(subscriptionStatus: State<SubscriptionStatus>) {
    // Reads the State at call time, so the choice uses the status current when navigation is
    // triggered, not when the caller composed.
    val status = subscriptionStatusFor(subscriptionStatus)
    if (status.isLoading) return
    if (status.isPremium) {
        navigateToPremiumActive()
    } else {
        navigateToPaywall()
    }
}
