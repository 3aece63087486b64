/*
 * Builds the app's navigation. AppNavigation owns the NavController, reports screen views and
 * passes launch actions to handleLaunchAction: the initial action once a back stack entry exists,
 * and later ones from a flow. AppNavHost waits for the stored onboarding flag, picks the start
 * destination and registers the destinations. Each destination resolves its view models through
 * Koin in its own back stack entry and passes the screen callbacks that drive the shared
 * controller. Substring checks on the current route choose both the analytics names and the enter
 * and exit transitions. Every Circle destination shows its content only through CircleAuthGate,
 * which requires an authenticated sync state, and the helpers below map circle data to screen
 * samples.
 */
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
import com.torredex.notes.ui.viewmodels.SyncUiState
import com.torredex.notes.ui.viewmodels.SyncViewModel
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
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
import com.torredex.notes.circle.CircleFriend
import com.torredex.notes.circle.CircleFriendRequest
import com.torredex.notes.circle.CircleInviteResolution
import com.torredex.notes.circle.CircleNoteSummary
import com.torredex.notes.circle.CirclePlatformActions
import com.torredex.notes.circle.rememberCirclePlatformActions
import com.torredex.notes.ui.common.NoteContentCodec
import com.torredex.notes.ui.reminder.ReminderNotificationPermissionEffect
import com.torredex.notes.ui.screens.circle.CircleAddFriendScreen
import com.torredex.notes.ui.screens.circle.CircleComposerScreen
import com.torredex.notes.ui.screens.circle.CircleFriendSample
import com.torredex.notes.ui.screens.circle.CircleFriendScreen
import com.torredex.notes.ui.screens.circle.CircleHomeScreen
import com.torredex.notes.ui.screens.circle.CircleInvitePreviewScreen
import com.torredex.notes.ui.screens.circle.CircleNoteSample
import com.torredex.notes.ui.screens.circle.CircleNotePreviewScreen
import com.torredex.notes.ui.screens.circle.CircleRequestsScreen
import com.torredex.notes.ui.screens.circle.CircleSignInScreen
import com.torredex.notes.ui.sync.SyncGoogleSignInEffect
import com.torredex.notes.ui.viewmodels.CircleEvent
import com.torredex.notes.ui.viewmodels.CircleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.time.Instant

@Composable
fun AppNavigation(
    initialLaunchAction: AppLaunchAction? = null,
    launchActions: Flow<AppLaunchAction>? = null,
    onOpenNote: ((Long) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Created once and shared by the scaffold, the NavHost and both launch-action effects, so
    // every navigation call here acts on the same back stack.
    val navController = rememberNavController()
    val currentEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentEntry?.destination?.route
    // This is null when there is no entry yet or the route maps to no tracked name, as for
    // Onboarding and Personalization, and then nothing is reported.
    val currentScreenName = analyticsScreenName(currentRoute)

    // The effect is keyed on the name, not the entry. Moving from one Browse entry to another
    // Browse entry keeps the name "Browse", so no second screen view is sent.
    LaunchedEffect(currentScreenName) {
        currentScreenName?.let { trackScreenView(it) }
    }

    // Keyed on the parameter, so the initial action is handled once per composition and again only
    // if the parameter itself changes.
    LaunchedEffect(initialLaunchAction) {
        initialLaunchAction?.let { action ->
            // Wait until the nav graph has a back stack entry before navigating
            navController.currentBackStackEntryFlow.first()
            // The wait matters because AppNavHost returns before composing any NavHost while the
            // onboarding flag is still null, so navigating earlier would run before a graph is
            // set.
            handleLaunchAction(
                navController = navController,
                action = action,
                onOpenNote = onOpenNote
            )
        }
    }

    // Collection restarts if either the controller or the flow instance changes, and a null flow
    // means no later actions are handled. Unlike the initial action, these actions do not wait for
    // a back stack entry.
    LaunchedEffect(navController, launchActions) {
        launchActions?.collect { action ->
            handleLaunchAction(
                navController = navController,
                action = action,
                onOpenNote = onOpenNote
            )
        }
    }

    // The NavHost gets the scaffold's inner padding as its modifier, so destinations are laid out
    // inside the scaffold.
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

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun AppNavHost(
    navController: NavHostController,
    onOpenNote: ((Long) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The preferences manager is resolved from Koin during composition, and the onboarding flag is
    // read from it as a flow.
    val preferencesManager: PreferencesManager = koinInject()
    // The initial null marks the flag as not yet loaded, which is distinct from a stored false.
    val onboardingCompleted by preferencesManager.onboardingCompleted.collectAsState(initial = null)

    // Nothing renders until the first stored value arrives, so the start destination is never
    // chosen from the placeholder null.
    if (onboardingCompleted == null) return

    // Wraps the NavHost so that destinations can share elements. The layout's scope is passed down
    // to the destinations that animate shared elements.
    SharedTransitionLayout {
        // The start destination comes from the flag's first value and is kept: a new start
        // destination would replace the graph, so finishing onboarding would skip personalization.
        val startDest: Screen = remember { if (onboardingCompleted == true) Screen.Browse() else Screen.Onboarding }

        // Each of the four transition lambdas decides per pair of routes, using the current and
        // target entries. The app transition helpers below list the cases.
        NavHost(
            navController = navController,
            startDestination = startDest,
            modifier = modifier,
            enterTransition = { appEnterTransition() },
            exitTransition = { appExitTransition() },
            popEnterTransition = { appPopEnterTransition() },
            popExitTransition = { appPopExitTransition() },
        ) {
            // The lambda turns the nullable outer callback into a non-null one. openNote calls the
            // outer callback when it is set and otherwise navigates to NoteDetail itself.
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
    // TaskDetail takes its content from TaskDetailPlaceholder instead of an inline screen call,
    // so this builder passes it no navController, onOpenNote or sharedTransitionScope.
    composable<Screen.TaskDetail>(
        content = TaskDetailPlaceholder.taskDetailContent,
    )

    paywall(navController)

    onboarding(navController)

    personalization(navController)

    noteDetail(navController, sharedTransitionScope)

    // Home shows the groups list, and picking a group opens Browse for that group through
    // openGroup.
    composable<Screen.Home> {
        homeScreenContent(navController, it)
    }

    // Browse and Archived get sharedTransitionScope along with the AnimatedContentScope;
    // shared-element transitions need both scopes, so a screen missing either cannot take part.
    browseComposable(navController, onOpenNote, sharedTransitionScope)

    archiveComposable(navController, onOpenNote, sharedTransitionScope)

    // Calendar gets only the note-opening callback and no navController.
    calendarComposable(onOpenNote)

    settings(navController)

    // Profile and PremiumActive pass the AnimatedContentScope receiver and the entry to their
    // screen functions.
    composable<Screen.Profile> {
        profileScreen(navController, this, it)
    }

    composable<Screen.PremiumActive> {
        premiumActiveScreen(navController, this, it)
    }

    aiUsage(navController)

    // Registers the seven Circle routes.
    circleDestinations(navController)
}

// Maps a navigation route to the screen name reported to analytics.
private fun analyticsScreenName(route: String?): String? = when {
    // The first substring match wins, so order matters. A CircleHome route also contains "Home",
    // which is why it is checked first; if the checks were swapped, the Circle tab would be
    // reported as "Home". Routes with arguments still match because only a substring is needed.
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

/**
 * The four main tabs are recognised by substring, so a Browse route with any group or query
 * arguments still counts. For example, going from Browse to Calendar gives true on both sides, and
 * both transitions then skip animation.
 */
fun isMainScreen(route: String?): Boolean {
    return route?.contains("Browse") == true ||
            route?.contains("Calendar") == true ||
            route?.contains("CircleHome") == true ||
            route?.contains("Productivity") == true
}

/**
 * Maps each launch action to one navigation step. Every branch ends in openNote or in a navigate
 * call with singleTop, so repeating an action while its screen is on top does not stack a second
 * copy.
 */
internal suspend fun handleLaunchAction(
    navController: NavHostController,
    action: AppLaunchAction,
    onOpenNote: ((Long) -> Unit)?
) {
    when (action) {
        // QuickAddNote and CreateNote both open note id 0.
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
            // Clears the entries above Browse, saving their state, and then opens Browse with the
            // group id. openGroup uses the same options.
            navController.navigate(Screen.Browse(action.groupId)) { launchActionBrowseNavOptions(this) }
        }
        is AppLaunchAction.OpenCircleInvite -> {
            navController.navigate(
                Screen.CircleInvitePreview(action.token)
            ) { launchActionNavOptions(this) }
        }
        is AppLaunchAction.OpenCircleNote -> {
            // The direction is fixed to "received" for this launch action.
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
    // One timestamp is used for both the creation time and the modification time, so both fields
    // start equal.
    val now = Clock.System.now().toEpochMilliseconds()
    // Koin is reached through GlobalContext because this suspend function runs outside
    // composition, where koinInject cannot be used. The insert suspends and returns the new note's
    // id, which is then opened. Nulls are dropped before joining: text "a" with a null url gives
    // "a", and when both are set they appear on two lines.
    val noteId = GlobalContext.get().get<NoteRepository>().insertNote(
        title = "",
        content = normalizeNoteHtml(listOfNotNull(text, url).joinToString("\n")),
        dateCreated = now,
        dateModified = now,
    )
    openNote(this, noteId, onOpenNote)
}
/**
 * Uses the same substring match as isMainScreen, and a null route is never treated as the paywall.
 */
fun isPaywallRoute(route: String?): Boolean = route?.contains("Paywall") == true

fun openNote(
    navController: NavHostController,
    noteId: Long,
    onOpenNote: ((Long) -> Unit)?
) {
    // When a caller supplies onOpenNote, that callback takes over completely and the NavController
    // is left untouched. Otherwise the editor opens as a NoteDetail destination.
    if (onOpenNote != null) {
        onOpenNote(noteId)
    } else {
        // With singleTop, a NoteDetail already on top is reused instead of a second one being
        // stacked on it.
        navController.navigate(Screen.NoteDetail(noteId)) {
            openNoteNavOptions(this)
            launchSingleTop = true
        }
    }
}

// Opening the paywall slides it up; switching between main screens is instant.
private fun AnimatedContentTransitionScope<NavBackStackEntry>.appEnterTransition(): EnterTransition {
    // Examples: Browse to Paywall takes the first branch, sliding up from one full height below
    // over 360 ms with a 320 ms fade. Browse to Calendar takes the second branch and has no
    // animation. Browse to Settings fades in over 400 ms.
    val fromMain = isMainScreen(initialState.destination.route)
    val toMain = isMainScreen(targetState.destination.route)
    val fromPaywall = isPaywallRoute(initialState.destination.route)
    val toPaywall = isPaywallRoute(targetState.destination.route)
    // The paywall branch is checked first. No paywall route contains a main-screen substring, so
    // the first two branches never overlap.
    return when {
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
        // The screen beneath a rising paywall stays in place, so only the paywall moves.
        !fromPaywall && toPaywall -> ExitTransition.None
        fromMain && toMain -> ExitTransition.None
        else -> fadeOut(tween(400))
    }
}

/**
 * This mirrors the paywall opening. When the paywall is popped, the screen beneath reappears
 * without animation while appPopExitTransition slides the paywall away. Every other pop fades in.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.appPopEnterTransition(): EnterTransition =
    if (isPaywallRoute(initialState.destination.route) && !isPaywallRoute(targetState.destination.route)) {
        EnterTransition.None
    } else {
        fadeIn(tween(400))
    }

// Leaving the paywall slides it back down.
private fun AnimatedContentTransitionScope<NavBackStackEntry>.appPopExitTransition(): ExitTransition =
    if (isPaywallRoute(initialState.destination.route) && !isPaywallRoute(targetState.destination.route)) {
        // Closing is quicker than opening: a 220 ms slide down with a 180 ms fade, against 360 ms
        // on the way up.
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
        // The noteId from the decoded route is passed as a Koin parameter. Because the view model
        // is stored in this back stack entry, each opened NoteDetail keeps its own instance.
        val viewModel: NoteDetailViewModel = koinViewModel {
            parametersOf(route.noteId)
        }
        val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
        val aiGateViewModel: AiWriteGateViewModel = koinViewModel()
        // Collected here so the editor recomposes whenever the subscription status changes.
        val subscriptionStatus by subscriptionViewModel.subscriptionStatus.collectAsState()
        // onOpenPaywall pops every entry above the graph's start destination, saving their state,
        // before it shows the paywall. As a result, the editor entry is no longer on the stack
        // beneath the paywall.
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
        // remember keyed on the controller keeps one lambda instance across recompositions. The
        // trailing Unit makes the lambda return Unit instead of popBackStack's Boolean.
        val onBack = remember(navController) {
            {
                navController.popBackStack()
                Unit
            }
        }
        val onUpgrade = remember(navController) {
            {
                // The paywall entry is removed as PremiumActive is pushed, so back from
                // PremiumActive returns to whatever was beneath the paywall.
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
        val onboardingViewModel: OnboardingViewModel = koinViewModel()
        val syncViewModel: SyncViewModel = koinViewModel()
        // Once onboarding finishes, continue to the personalization step.
        val onComplete = remember(navController) {
            {
                navController.navigate(Screen.Personalization) {
                    // With Onboarding removed, back from Personalization cannot return to
                    // onboarding.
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
                // Browse() with default arguments is the plain notes list. Personalization is
                // removed as Browse is pushed, so back does not return to it.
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
    builder.launchSingleTop = true
}

// Nav options for the launch action that first pops back to Browse, keeping its saved state.
private fun launchActionBrowseNavOptions(builder: NavOptionsBuilder) {
    builder.popUpTo(Screen.Browse()) { saveState = true }
    builder.launchSingleTop = true
}

// Nav options for the remaining launch actions.
private fun launchActionNavOptions(builder: NavOptionsBuilder) {
    builder.launchSingleTop = true
}

private fun NavOptionsBuilder.singleTopOptions() {
    launchSingleTop = true
}

// Removes the given screen from the back stack together with everything above it.
private inline fun <reified T : Screen> NavOptionsBuilder.popUpToInclusive(target: T) {
    // inclusive pops the target as well. For example, Personalization pushed onto a stack of only
    // Onboarding leaves a stack of just Personalization.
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
        // The list view model, sync view model and subscription view model are each stored in this
        // Browse entry.
        val viewModel = koinViewModel<BrowseViewModel>()
        val syncViewModel = koinViewModel<SyncViewModel>()
        val subscriptionViewModel = koinViewModel<SubscriptionViewModel>()
        // The State object is kept alongside its unwrapped value so that navigateByPlan can read
        // the status at click time.
        val subscriptionStatusState = subscriptionViewModel.subscriptionStatus.collectAsState()
        val subscriptionStatus by subscriptionStatusState

        // Keyed only on groupId, so the effect runs when the entry enters composition and when the
        // group changes. A new query or intent with the same groupId does not run it again.
        LaunchedEffect(args.groupId) {
            // A missing query is searched as an empty string.
            viewModel.search(args.query.orEmpty())
            selectBrowseGroup(args, viewModel)
            // Only the NewGroupedNote intent creates a note, and onOpenNote is handed to
            // createNoteInGroup along with the group id.
            if (args.intent == Screen.Browse.Intent.NewGroupedNote) {
                viewModel.createNoteInGroup(args.groupId, onOpenNote)
            }
        }

        // Profile is pushed without options, while the subscription tap goes through
        // navigateByPlan, which chooses between the paywall and PremiumActive.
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

        // Back pops this entry rather than navigating to Browse, and opening a note goes through
        // the shared openNote callback.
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
    backStackEntry: NavBackStackEntry
) {
    val homeViewModel: HomeViewModel = koinViewModel()
    // The group callback is remembered per controller, so GroupsScreen gets a stable lambda.
    GroupsScreen(
        homeViewModel,
        remember(navController) { { groupId: Long -> openGroup(navController, groupId) } }
    )
}

private fun NavGraphBuilder.calendarComposable(onOpenNote: (Long) -> Unit) {
    composable<Screen.Calendar> {
        // Calendar resolves its own BrowseViewModel, stored in the Calendar entry, so this is a
        // separate instance from the one Browse uses.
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
        popUpTo(Screen.Browse()) {
            saveState = true
        }
        launchSingleTop = true
    }
}

// Parses "#RRGGBB" or "#AARRGGBB"; anything else yields null.
internal fun String?.toComposeColor(): Color? {
    // A null receiver returns null before any parsing.
    val raw = this?.removePrefix("#") ?: return null
    // toLongOrNull(16) rejects non-hex text such as "zz1122" and returns null.
    val parsed = raw.toLongOrNull(16) ?: return null
    return when (raw.length) {
        // Six digits carry no alpha, so full opacity is ORed in: "#336699" becomes 0xFF336699.
        6 -> Color((0xFF000000L or parsed).toInt())
        // Eight digits already hold alpha in the top byte. toInt keeps the low 32 bits, so
        // "#80336699" becomes the ARGB int 0x80336699, which is negative as an Int. Three-digit
        // shorthand such as "#fff" falls through to null.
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
        // Error counts as signed in together with Authenticated. Any other auth state shows the
        // settings as signed out.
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
private fun profileScreen(navController: NavHostController, animatedVisibilityScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    val syncVm: SyncViewModel = koinViewModel()
    val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
    val profileViewModel: ProfileViewModel = koinViewModel()
    val subscriptionStatusState = subscriptionViewModel.subscriptionStatus.collectAsState()
    // Reading the value here subscribes this composable, so the screen recomposes on each status
    // change.
    val subscriptionStatus = subscriptionStatusFor(subscriptionStatusState)
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    // This goes to the same destination as onOpenSettings.
    val onGoToPrivacy = remember(navController) {
        {
            navController.navigate(Screen.Settings) { singleTopOptions() }
        }
    }
    val onGoToTasks = remember(navController) {
        {
            // onGoToTasks opens the Archived screen.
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
            // Each profile action uses singleTop, so a repeated tap while the target is on top
            // does not stack it again.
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
private fun premiumActiveScreen(navController: NavHostController, animatedVisibilityScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
    val subscriptionStatusState = subscriptionViewModel.subscriptionStatus.collectAsState()
    val subscriptionStatus = subscriptionStatusFor(subscriptionStatusState)
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    val onChangePlan = remember(navController) {
        {
            // PremiumActive stays beneath the paywall, so dismissing the paywall returns here.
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
                navController.popBackStack()
                Unit
            }
        }
        AiUsageScreen(viewModel = vm, onBack = onBack)
    }
}

/**
 * Reading State.value during composition records a read for recomposition. Called from a click
 * handler, it returns the value at that moment.
 */
private fun subscriptionStatusFor(
    subscriptionStatus: State<SubscriptionStatus>
): SubscriptionStatus = subscriptionStatus.value

/**
 * Applies the same unwrapping to the sync UI state.
 */
private fun syncUiStateFor(
    syncUiState: State<SyncUiState>
): SyncUiState = syncUiState.value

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
    // Examples: when isLoading is true the function returns at once, even if isPremium is also
    // true. When isLoading is false and isPremium is true, it opens PremiumActive.
    val status = subscriptionStatusFor(subscriptionStatus)
    if (status.isLoading) return
    if (status.isPremium) {
        navigateToPremiumActive()
    } else {
        navigateToPaywall()
    }
}
// ---- Circle: destinations, routes and the helpers they share ----

// Registers the Circle destinations. Each entry resolves its view models and shows its content
// only through CircleAuthGate.
private fun NavGraphBuilder.circleDestinations(navController: NavHostController) {
    // Circle home delegates to circleHomeEntry, which goes through the same gate.
    composable<Screen.CircleHome> { circleHomeEntry(navController, it) }
    composable<Screen.CircleFriend> { backStackEntry ->
        val route = backStackEntry.toRoute<Screen.CircleFriend>()
        val syncViewModel = koinViewModel<SyncViewModel>()
        // The view models are resolved in this entry's scope before the gate, so they exist even
        // while the sign-in screen is shown.
        val circleViewModel = koinViewModel<CircleViewModel>()
        CircleAuthGate(syncViewModel) {
            CircleFriendDestination(circleViewModel, route, navController)
        }
    }
    composable<Screen.CircleRequests> {
        val syncViewModel = koinViewModel<SyncViewModel>()
        val circleViewModel = koinViewModel<CircleViewModel>()
        CircleAuthGate(syncViewModel) {
            CircleRequestsRoute(circleViewModel, navController)
        }
    }
    composable<Screen.CircleAddFriend> {
        val syncViewModel = koinViewModel<SyncViewModel>()
        val circleViewModel = koinViewModel<CircleViewModel>()
        // The platform share and copy actions are remembered outside the gate, so they exist even
        // before sign-in.
        val platformActions = rememberCirclePlatformActions()
        CircleAuthGate(syncViewModel) {
            CircleAddFriendRoute(circleViewModel, navController, platformActions)
        }
    }
    composable<Screen.CircleInvitePreview> { circleInvitePreviewEntry(navController, it) }
    composable<Screen.CircleCompose> { circleComposeEntry(navController, it) }
    composable<Screen.CircleNotePreview> { circleNotePreviewEntry(navController, it) }
}

@Composable
private fun CircleAuthGate(
    syncViewModel: SyncViewModel,
    content: @Composable () -> Unit
) {
    // Installed before the auth state is checked, so the sign-in effect is present in every state,
    // including while the sign-in screen shows.
    SyncGoogleSignInEffect(viewModel = syncViewModel)
    val syncState by syncViewModel.uiState.collectAsState()
    // content is composed only in the Authenticated branch, so effects inside it, such as the
    // circle loads, do not start until sign-in completes. Leaving Authenticated removes content
    // and cancels those effects.
    when (val state = syncState.authState) {
        is SyncAuthState.Authenticated -> {
            // The reminder permission effect runs with true only while the user is authenticated.
            ReminderNotificationPermissionEffect(true)
            content()
        }
        SyncAuthState.Initializing -> {
            // Initializing shows the loading form with a sign-in action that does nothing.
            CircleSignInScreen(
                isLoading = true,
                onSignIn = {}
            )
        }
        SyncAuthState.Unconfigured -> {
            // Unconfigured shows a fixed message and offers no working sign-in action.
            CircleSignInScreen(
                isLoading = false,
                statusMessage = "Circle is unavailable in this build because account services are not configured.",
                onSignIn = {}
            )
        }
        is SyncAuthState.Error -> {
            // Error shows the state's own message and keeps the sign-in action so the user can try
            // again.
            CircleSignInScreen(
                isLoading = false,
                statusMessage = state.message,
                onSignIn = syncViewModel::connectWithGoogle
            )
        }
        SyncAuthState.SignedOut -> {
            CircleSignInScreen(
                isLoading = false,
                onSignIn = syncViewModel::connectWithGoogle
            )
        }
    }
}

private fun CircleFriend.toScreenSample(): CircleFriendSample {
    // A friend with no notes yet shows a prompt in place of a title, and "New" in place of a date.
    val preview = latestTitle ?: "Send the first note"
    val time = latestAt?.toCircleDateLabel() ?: "New"
    return CircleFriendSample(
        id = friendId,
        name = displayName,
        initials = displayName.toInitials(),
        avatarColor = stableCircleColor(friendId),
        lastNote = preview,
        lastActive = time,
        unreadCount = unreadCount,
        username = username
    )
}

/**
 * The avatar colour is keyed on senderId, while the sample id is the requestId that accept and
 * decline receive.
 */
private fun CircleFriendRequest.toScreenSample() = CircleFriendSample(
    id = requestId,
    name = displayName,
    initials = displayName.toInitials(),
    avatarColor = stableCircleColor(senderId),
    lastNote = "Wants to join your Circle",
    lastActive = createdAt.toCircleDateLabel(),
    unreadCount = 0,
    username = username,
    requestStatus = status
)

private fun CircleInviteResolution.toScreenSample(): CircleFriendSample? {
    // An invite without an inviter id gives no sample, so the preview screen receives a null
    // sender.
    val id = inviterId ?: return null
    val safeName = displayName ?: "Liquid Notes user"
    return CircleFriendSample(
        id = id,
        name = safeName,
        initials = safeName.toInitials(),
        avatarColor = stableCircleColor(id),
        lastNote = "",
        lastActive = "",
        unreadCount = 0,
        username = username
    )
}

private fun CircleNoteSummary.toScreenSample(): CircleNoteSample {
    // A blank title and an empty preview get fixed labels. A sentAt that does not parse becomes 0,
    // and a missing or malformed colour string falls back to a fixed colour. A note counts as
    // unread when openedAt is null.
    return CircleNoteSample(
        id = noteId,
        title = title.ifBlank { "Untitled note" },
        preview = NoteContentCodec.extractPreviewText(content).ifBlank { "Rich note" },
        date = runCatching { Instant.parse(sentAt).toEpochMilliseconds() }.getOrDefault(0L),
        color = color.toComposeColor() ?: Color(0xFFF1ECFF),
        isUnread = openedAt == null,
        // imageUri is the storage path; the screen loads the signed URL made from it.
        imageUri = signedUrl,
        imageCount = imageCount
    )
}

/**
 * Splits on runs of whitespace and keeps the first letter of at most two words. For example, "
 * red fox den " gives "RF", a single word gives one letter, and a blank name gives the fixed
 * fallback.
 */
private fun String.toInitials(): String = trim()
    .split("\\s+".toRegex())
    .filter { it.isNotBlank() }
    .take(2)
    .mapNotNull { it.firstOrNull()?.uppercaseChar() }
    .joinToString("")
    .ifBlank { "LN" }

// Picks one of a fixed set of colours, stable for the same input string.
private fun stableCircleColor(value: String): Color {
    val colors = listOf(
        Color(0xFF7C5CFC),
        Color(0xFF279A8A),
        Color(0xFFE67846),
        Color(0xFFCD5F86),
        Color(0xFF3889B7),
    )
    // The mask clears the sign bit so the index is never negative. A hashCode of -7 becomes
    // 2147483641, and 2147483641 % 5 = 1 picks the second colour. String.hashCode depends only on
    // the characters, so the same id always gets the same colour.
    return colors[(value.hashCode() and 0x7fffffff) % colors.size]
}

// Keeps the date part (first 10 characters) of a timestamp, or falls back to a generic label.
private fun String.toCircleDateLabel(): String =
    take(10).takeIf { it.length == 10 } ?: "Recently"

@Composable
private fun CircleHomeDestination(circleViewModel: CircleViewModel, navController: NavHostController) {
    val state by circleViewModel.uiState.collectAsState()
    // Keyed on Unit, so the load runs each time this destination enters composition, for example
    // after sign-in or after returning from another screen.
    LaunchedEffect(Unit) {
        loadCircleHome(circleViewModel)
    }
    // The badge counts only requests whose status is exactly "pending". Friend, requests and
    // add-friend taps push their screens without options.
    CircleHomeScreen(
        state.friends.map { it.toScreenSample() },
        state.requests.count { it.status == "pending" },
        state.isLoading,
        state.errorMessage,
        { navController.navigate(Screen.CircleFriend(it)) },
        { navController.navigate(Screen.CircleRequests) },
        { navController.navigate(Screen.CircleAddFriend) },
    )
}

// Circle friend destination: gathers friend and note data for its screen and wires up its callbacks.
@Composable
private fun CircleFriendDestination(
    circleViewModel: CircleViewModel,
    route: Screen.CircleFriend,
    navController: NavHostController,
) {
    val state by circleViewModel.uiState.collectAsState()
    // Reloads when the route's friendId changes.
    LaunchedEffect(route.friendId) {
        loadCircleFriend(circleViewModel, route)
    }
    LaunchedEffect(circleViewModel) {
        // Leave the screen once this friend is no longer part of the circle.
        CircleFriendEventsEffect(circleViewModel, route, navController)()
    }
    // Falls back to a placeholder friend while the circle data has not been loaded yet.
    val friendSample = state.friends.firstOrNull { it.friendId == route.friendId }?.toScreenSample()
        ?: CircleFriendSample(
            route.friendId,
            "Circle friend",
            "CF",
            Color(0xFF7C5CFC),
            "",
            "",
            0,
        )
    // Received and sent notes come from the view model state and are mapped to samples on every
    // recomposition.
    CircleFriendScreen(
        friend = friendSample,
        receivedNotes = state.receivedNotes.map { it.toScreenSample() },
        sentNotes = state.sentNotes.map { it.toScreenSample() },
        isLoading = state.isLoading,
        errorMessage = state.errorMessage,
        initialTab = route.initialTab,
        onBack = remember(navController) { { navController.popBackStack() } },
        onComposePrivateNote = remember(navController) {
            { friendId -> navController.navigate(Screen.CircleCompose(friendId)) }
        },
        onOpenNote = remember(navController) {
            { friendId, noteId, direction ->
                navController.navigate(
                    Screen.CircleNotePreview(friendId = friendId, noteId = noteId, direction = direction),
                )
            }
        },
        onRemoveFriend = remember(circleViewModel) { RemoveFriendReference(circleViewModel) },
    )
}

// Circle requests and add-friend routes: they read circle state and forward user actions
// to the view model.
@Composable
private fun CircleRequestsRoute(
    circleViewModel: CircleViewModel,
    navController: NavHostController,
) {
    val state by circleViewModel.uiState.collectAsState()

    LaunchedEffect(Unit) {
        // Runs each time the route enters composition.
        LoadRequestsEffect(circleViewModel)()
    }

    LaunchedEffect(circleViewModel) {
        // The collector runs in a child coroutine of the effect and stops when the route leaves
        // composition. Only an accepted request pops back; a decline keeps the list open.
        launch {
            circleViewModel.events.collect { event ->
                when {
                    event is CircleEvent.RequestHandled && event.accepted -> navController.popBackStack()
                    else -> Unit
                }
            }
        }
    }

    CircleRequestsScreen(
        requests = state.requests.map { request -> request.toScreenSample() },
        isLoading = state.isLoading,
        errorMessage = state.errorMessage,
        onBack = {
            navController.popBackStack()
        },
        onAccept = { requestId ->
            acceptCircleRequest(circleViewModel, requestId)
        },
        onDecline = { requestId ->
            declineCircleRequest(circleViewModel, requestId)
        },
    )
}

@Composable
private fun CircleAddFriendRoute(
    circleViewModel: CircleViewModel,
    navController: NavHostController,
    platformActions: CirclePlatformActions,
) {
    val state by circleViewModel.uiState.collectAsState()

    LaunchedEffect(circleViewModel) {
        // Requests an invite when the route enters composition, and inviteUrl stays null until
        // state.invite is set.
        CreateInviteEffect(circleViewModel)()
    }

    // After a username request, onUsernameRequested pushes the requests list on top of this
    // screen.
    CircleAddFriendScreen(
        inviteUrl = state.invite?.url,
        isLoading = state.isLoading,
        isSendingFriendRequest = state.isSendingFriendRequest,
        usernameRequestResult = state.usernameRequestResult,
        errorMessage = state.errorMessage,
        onBack = {
            navController.popBackStack()
        },
        onRefreshInvite = CreateInviteReference(circleViewModel),
        onResetInvite = RegenerateInviteReference(circleViewModel),
        onShare = platformActions.shareText,
        onCopy = platformActions.copyText,
        onRetryUsername = ClearUsernameRequestResultReference(circleViewModel),
        onSendFriendRequest = SendFriendRequestReference(circleViewModel),
        onUsernameRequested = {
            navController.navigate(Screen.CircleRequests)
        },
    )
}

/**
 * The accept and decline wrappers differ only in the flag passed to respondToRequest.
 */
private fun acceptCircleRequest(
    circleViewModel: CircleViewModel,
    requestId: String,
) {
    circleViewModel.respondToRequest(requestId, accept = true)
}

private fun declineCircleRequest(
    circleViewModel: CircleViewModel,
    requestId: String,
) {
    circleViewModel.respondToRequest(requestId, accept = false)
}

@Composable
private fun circleNotePreviewContent(
    circleViewModel: CircleViewModel,
    route: Screen.CircleNotePreview,
    navController: NavHostController
) {
    val circleUiState by circleViewModel.uiState.collectAsState()
    val noteId = route.noteId
    // The load block is remembered per view model and route. LaunchedEffect runs it again only
    // when noteId changes.
    val loadAction: suspend CoroutineScope.() -> Unit = remember(circleViewModel, route) {
        { loadCircleNotePreview(circleViewModel, route) }
    }

    LaunchedEffect(noteId, block = loadAction)

    CircleNotePreviewScreen(
        circleUiState.selectedNote,
        route.direction,
        circleUiState.isLoading,
        circleUiState.errorMessage,
        remember(navController) { { navController.popBackStack() } }
    )
}

/**
 * Navigates by a string route with singleTop.
 */
internal fun NavHostController.navigateSingleTop(route: String) = navigate(route) { launchSingleTop = true }

@Composable
private fun circleInvitePreviewRoute(
    circleViewModel: CircleViewModel,
    route: Screen.CircleInvitePreview,
    navController: NavHostController,
) {
    val uiState by circleViewModel.uiState.collectAsState()

    // Resolves the invite once for each token.
    LaunchedEffect(route.token) {
        ResolveInviteEffect(circleViewModel, route)()
    }

    // An accepted invite opens the new friend's space.
    LaunchedEffect(circleViewModel) {
        CircleInviteEventsEffect(circleViewModel, navController)()
    }

    val resolution = uiState.inviteResolution
    // The screen passes the resolution's request id back to accept or decline, and both of them
    // call respondToRequest with only the flag differing.
    CircleInvitePreviewScreen(
        sender = resolution?.toScreenSample(),
        state = resolution?.state,
        requestId = resolution?.requestId,
        isLoading = uiState.isLoading,
        errorMessage = uiState.errorMessage,
        onBackClick = remember(navController) { { navController.popBackStack() } },
        onAccept = remember(circleViewModel) { { requestId -> circleViewModel.respondToRequest(requestId, true) } },
        onDecline = remember(circleViewModel) { { requestId -> circleViewModel.respondToRequest(requestId, false) } },
        onOpenFriend = remember(navController) { { friendId -> navController.navigate(Screen.CircleFriend(friendId)) } },
    )
}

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
            // A null AI prompt is sent as an empty string. The paywall is pushed above the
            // composer without popping anything, so dismissing it returns here.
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

// Composable entries for the circle routes (home, invite preview, compose and note
// preview). Each entry resolves its view models and hands them to CircleAuthGate.
@Composable
private fun AnimatedContentScope.circleHomeEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val syncViewModel = koinViewModel<SyncViewModel>()
    val circleViewModel = koinViewModel<CircleViewModel>()
    // The home entry needs no route arguments, while the other entries decode their typed route
    // before the gate.
    CircleAuthGate(syncViewModel) { CircleHomeDestination(circleViewModel, navController) }
}

@Composable
private fun AnimatedContentScope.circleInvitePreviewEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val route = backStackEntry.toRoute<Screen.CircleInvitePreview>()
    val syncViewModel = koinViewModel<SyncViewModel>()
    val circleViewModel = koinViewModel<CircleViewModel>()
    CircleAuthGate(syncViewModel) { circleInvitePreviewRoute(circleViewModel, route, navController) }
}

@Composable
private fun AnimatedContentScope.circleComposeEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val route = backStackEntry.toRoute<Screen.CircleCompose>()
    val syncViewModel = koinViewModel<SyncViewModel>()
    val circleViewModel = koinViewModel<CircleViewModel>()
    val aiGateViewModel = koinViewModel<AiWriteGateViewModel>()
    // The AI gate view model is also resolved here, outside the gate, and passed to the composer.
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
