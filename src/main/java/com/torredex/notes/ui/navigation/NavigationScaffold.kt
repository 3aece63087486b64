/*
 * Wraps the app's screens in a column that adds a floating bottom tab bar, a banner ad and an
 * add-note tutorial overlay. It reads the current back stack route to decide whether all chrome is
 * hidden (paywall routes) and whether the tab bar shows (main screens). It reads the subscription,
 * sync and circle view models to decide whether the banner shows and what number the circle tab's
 * badge carries. The screen content is recorded into a layer backdrop that the tab bar receives
 * for drawing behind its tabs. One tutorial overlay controller is created here, shared through a
 * composition local, given the add tab's bounds by that tab, and reset whenever the bar is hidden.
 */
package com.torredex.notes.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.EventNote
import androidx.compose.material.icons.rounded.CalendarToday
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.torredex.notes.ui.ads.AdPlacement
import com.torredex.notes.ui.ads.BannerAdView
import com.torredex.notes.ui.navigation.components.LiquidBottomTab
import com.torredex.notes.ui.navigation.components.LiquidBottomTabs
import com.torredex.notes.ui.navigation.components.LocalLiquidBottomTabContentColor
import com.torredex.notes.ui.viewmodels.CircleViewModel
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import com.torredex.notes.sync.SyncAuthState
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.add
import ralsara.composeapp.generated.resources.add_note
import ralsara.composeapp.generated.resources.calendar
import ralsara.composeapp.generated.resources.notes
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Hosts the screen content and decides per route which chrome surrounds it; the content lambda
 * receives the bottom padding it must leave free for the floating bar.
 */
@Composable
fun NavigationScaffold(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    onOpenNote: ((Long) -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit
) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    val currentRoute = currentDestination?.route
    // A paywall route removes both the tab bar and the banner, so this flag gates both of them.
    val hideNavigationChrome = isPaywallRoute(currentRoute)
    // The bar needs both conditions: a main-screen route that is not also a paywall route.
    val shouldShowBottomBar = !hideNavigationChrome && isMainScreen(currentRoute)

    val backdrop = rememberLayerBackdrop()

    val subscriptionViewModel = koinViewModel<SubscriptionViewModel>()
    val subscriptionStatus by subscriptionViewModel.subscriptionStatus.collectAsState()
    val syncViewModel = koinViewModel<SyncViewModel>()
    val syncUiState by syncViewModel.uiState.collectAsState()
    val circleViewModel = koinViewModel<CircleViewModel>()
    val circleUiState by circleViewModel.uiState.collectAsState()
    val isPremiumUser = subscriptionStatus.isPremium
    // The banner does not depend on the tab bar, so non-premium users also see it on routes other
    // than the main screens, though never on a paywall route.
    val shouldShowBannerAd = !isPremiumUser && !hideNavigationChrome
    // Plain remember, so the controller lasts across recompositions but is recreated when this
    // composable leaves the composition.
    val addNoteTutorialOverlayController = remember { AddNoteTutorialOverlayController() }

    // Counts pending requests plus unread messages over all friends, e.g. 2 requests and friends
    // with 3 and 1 unread give 6; it is 0 whenever the user is not authenticated.
    val circleBadgeCount = when (syncUiState.authState) {
        is SyncAuthState.Authenticated -> circleUiState.requests.size + circleUiState.friends.sumOf { it.unreadCount }
        else -> 0
    }

    val authenticatedUserId = when (val authState = syncUiState.authState) {
        is SyncAuthState.Authenticated -> authState.userId
        else -> null
    }

    // Keyed on route and user id, so circle home data reloads on every route change while the bar
    // is visible and the user is signed in, and again after sign-in; shouldShowBottomBar is
    // derived from the route, so the route key covers it.
    LaunchedEffect(currentRoute, authenticatedUserId) {
        if (shouldShowBottomBar && authenticatedUserId != null) {
            circleViewModel.loadHome()
        }
    }

    // When the bar goes away, the add tab that reports the target bounds is no longer composed, so
    // the overlay is hidden and its stale bounds are cleared.
    LaunchedEffect(shouldShowBottomBar) {
        if (!shouldShowBottomBar) {
            addNoteTutorialOverlayController.updateVisibility(false)
            addNoteTutorialOverlayController.updateTargetBounds(null)
        }
    }

    CompositionLocalProvider(
        LocalAddNoteTutorialOverlayController provides addNoteTutorialOverlayController
    ) {
        // imePadding on the outer column lifts both the bar and the banner above the keyboard.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .imePadding()
        ) {
            // weight(1f) gives the content area whatever height the banner leaves. When the banner
            // shows, it pads itself for the navigation bar, so the insets are marked consumed here
            // so that children do not pad for them a second time.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .then(
                        if (shouldShowBannerAd) {
                            Modifier.consumeWindowInsets(WindowInsets.navigationBars)
                        } else {
                            Modifier
                        }
                    )
            ) {
                // layerBackdrop records everything drawn in this box so the tab bar, drawn later
                // as a sibling, can use it as its backdrop.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .layerBackdrop(backdrop)
                ) {
                    // 112.dp of bottom padding keeps content clear of the floating bar; without
                    // the bar, no padding is passed.
                    content(
                        if (shouldShowBottomBar) PaddingValues(bottom = 112.dp) else PaddingValues()
                    )
                }

                // The bar overlays the bottom of the content box rather than taking layout space,
                // which is why the content gets explicit padding.
                if (shouldShowBottomBar) {
                    LiquidGlassBottomNav(
                        navController = navController,
                        backdrop = backdrop,
                        addNoteTutorialOverlayController = addNoteTutorialOverlayController,
                        circleBadgeCount = circleBadgeCount,
                        onOpenNote = onOpenNote,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .then(
                                if (shouldShowBannerAd) {
                                    Modifier
                                } else {
                                    Modifier.navigationBarsPadding()
                                }
                            )
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }

                // Composed last in the box, so the overlay draws above both the content and the
                // bar.
                AddNoteTutorialOverlay(
                    controller = addNoteTutorialOverlayController,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // Placement NOTES_LIST is used on every route where the banner shows.
            if (shouldShowBannerAd) {
                BannerAdView(
                    placement = AdPlacement.NOTES_LIST,
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                )
            }
        }
    }
}

/**
 * Draws four tabs (Notes, Calendar, Circle and add note) over the given backdrop and navigates on
 * taps; the first three are destinations and the fourth is an action.
 */
@Composable
private fun LiquidGlassBottomNav(
    navController: NavHostController,
    backdrop: LayerBackdrop,
    addNoteTutorialOverlayController: AddNoteTutorialOverlayController,
    circleBadgeCount: Int,
    onOpenNote: ((Long) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    val currentHierarchy = currentDestination?.hierarchy

    // The hierarchy includes parent graphs. Route strings are checked by substring in the fixed
    // order Browse, Calendar, CircleHome, and the first match wins; a route matching none of them,
    // such as a note screen, highlights Notes.
    val selectedIndex = when {
        currentHierarchy?.any { it.route?.contains("Browse") == true } == true -> 0
        currentHierarchy?.any { it.route?.contains("Calendar") == true } == true -> 1
        currentHierarchy?.any { it.route?.contains("CircleHome") == true } == true -> 2
        // The add-note tab (index 3) is an action and is never selected.
        else -> 0
    }

    // Saved local state lets a tap move the highlight at once; the effect below then overwrites it
    // with the route-derived index, e.g. after a back press returns to Browse.
    var tabIndex by rememberSaveable { mutableIntStateOf(selectedIndex) }

    LaunchedEffect(selectedIndex) {
        tabIndex = selectedIndex
    }

    val notesLabel = stringResource(Res.string.notes)
    val calendarLabel = stringResource(Res.string.calendar)
    val circleLabel = "Circle"
    val addLabel = stringResource(Res.string.add)
    val addNoteLabel = stringResource(Res.string.add_note)

    // Coercing to 0..2 keeps the add tab from ever being shown as selected, even if tabIndex held
    // 3.
    LiquidBottomTabs(
        selectedTabIndex = { tabIndex.coerceIn(0..2) },
        onTabSelected = { index ->
            when (index) {
                0 -> {
                    tabIndex = index
                    // Pops everything above Browse while saving that state, avoids a duplicate
                    // Browse on top, and restores any state saved earlier for the target. Tabs 1
                    // and 2 use the same popUpTo target, so Browse stays the root beneath every
                    // tab.
                    navController.navigate(Screen.Browse()) {
                        popUpTo(Screen.Browse()) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
                1 -> {
                    tabIndex = index
                    navController.navigate(Screen.Calendar) {
                        popUpTo(Screen.Browse()) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
                2 -> {
                    tabIndex = index
                    navController.navigate(Screen.CircleHome) {
                        popUpTo(Screen.Browse()) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
                3 -> {
                    // Calls openNote with 0L as the note id and the optional onOpenNote callback;
                    // it does not change tabIndex.
                    openNote(navController, 0L, onOpenNote)
                }
            }
        },
        backdrop = backdrop,
        tabsCount = 4,
        modifier = modifier
    ) {
        // Each tab's onClick repeats the navigation from onTabSelected, so a change to one must be
        // made to the other as well.
        LiquidBottomTab(onClick = {
            tabIndex = 0
            navController.navigate(Screen.Browse()) {
                popUpTo(Screen.Browse()) {
                    saveState = true
                }
                launchSingleTop = true
                restoreState = true
            }
        }) {
            // When the tab container supplies no content color, the label and icon fall back to
            // onSurfaceVariant.
            val tabContentColor = LocalLiquidBottomTabContentColor.current ?: contentColor
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.EventNote,
                contentDescription = notesLabel,
                tint = tabContentColor
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = notesLabel,
                style = TextStyle(
                    color = tabContentColor,
                    fontSize = 11.sp
                ),
                fontFamily = MaterialTheme.typography.bodyMedium.fontFamily
            )
        }
        LiquidBottomTab(onClick = {
            tabIndex = 1
            navController.navigate(Screen.Calendar) {
                popUpTo(Screen.Browse()) {
                    saveState = true
                }
                launchSingleTop = true
                restoreState = true
            }
        }) {
            val tabContentColor = LocalLiquidBottomTabContentColor.current ?: contentColor
            Icon(
                imageVector = Icons.Rounded.CalendarToday,
                contentDescription = calendarLabel,
                tint = tabContentColor
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = calendarLabel,
                style = TextStyle(
                    color = tabContentColor,
                    fontSize = 11.sp
                ),
                fontFamily = MaterialTheme.typography.bodyMedium.fontFamily
            )
        }
        LiquidBottomTab(onClick = {
            tabIndex = 2
            navController.navigate(Screen.CircleHome) {
                popUpTo(Screen.Browse()) {
                    saveState = true
                }
                launchSingleTop = true
                restoreState = true
            }
        }) {
            val tabContentColor = LocalLiquidBottomTabContentColor.current ?: contentColor
            BadgedBox(
                badge = {
                    if (circleBadgeCount > 0) {
                        Badge {
                            Text(
                                text = if (circleBadgeCount > 99) "99+" else circleBadgeCount.toString(),
                                fontSize = 9.sp
                            )
                        }
                    }
                }
            ) {
                Icon(
                    imageVector = Icons.Rounded.Group,
                    contentDescription = circleLabel,
                    tint = tabContentColor
                )
            }
            Spacer(Modifier.height(2.dp))
            Text(
                text = circleLabel,
                style = TextStyle(
                    color = tabContentColor,
                    fontSize = 11.sp
                ),
                fontFamily = MaterialTheme.typography.bodyMedium.fontFamily
            )
        }
        LiquidBottomTab(
            onClick = { openNote(navController, 0L, onOpenNote) },
            modifier = Modifier.onGloballyPositioned { coordinates ->
                addNoteTutorialOverlayController.updateTargetBounds(coordinates.boundsInRoot())
            }
        ) {
            val tabContentColor = LocalLiquidBottomTabContentColor.current ?: contentColor
            Icon(
                imageVector = Icons.Rounded.Edit,
                contentDescription = addNoteLabel,
                tint = tabContentColor
            )
            Spacer(Modifier.height(2.dp))
            // The visible label uses the short add string, while the icon's content description
            // uses the fuller add-note string.
            Text(
                text = addLabel,
                style = TextStyle(
                    color = tabContentColor,
                    fontSize = 11.sp
                ),
                fontFamily = MaterialTheme.typography.bodyMedium.fontFamily
            )
        }
    }
}
