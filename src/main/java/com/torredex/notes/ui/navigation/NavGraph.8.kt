package com.torredex.notes.ui.navigation

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.torredex.notes.ui.screens.BrowseScreen
import com.torredex.notes.ui.viewmodels.BrowseViewModel
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
import kotlinx.coroutines.flow.StateFlow
import org.koin.compose.viewmodel.koinViewModel

/**
 * Hosts the app's navigation graph. It also opens Stats when the external intent action asks for
 * it.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun AppNavHost(
    intentAction: StateFlow<String?>,
    modifier: Modifier,
    navController: NavHostController = rememberNavController(),
    onOpenNote: (Long) -> Unit = {},
) {
    // 1. Collect the flow
    val action by intentAction.collectAsState()

    // 2. React when the action changes
    LaunchedEffect(action) {
        if (action == INTENT_OPEN_STATS) {
            val currentDest = navController.currentBackStackEntry?.destination
            // Checks the whole hierarchy, so a Stats destination nested in a graph also counts. A
            // relaunched effect with the same action then does not push a second Stats entry.
            val alreadyOnStats = currentDest?.hierarchy?.any { it.hasRoute<Screen.Stats>() } == true
            if (!alreadyOnStats) {
                navController.navigate(Screen.Stats)
            }
        }
    }

    SharedTransitionLayout(
        modifier = modifier
    ) {
        NavHost(
            navController = navController,
            startDestination = Screen.Main,
        ) {
            composable<Screen.Browse> {
                val viewModel = koinViewModel<BrowseViewModel>()
                BrowseScreen(
                    viewModel = viewModel,
                    onAddNote = { navController.navigate(Screen.Write(-1)) },
                    onOpenNote = onOpenNote,
                )
            }
        }
    }
}
