package com.torredex.notes.ui.navigation

import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.torredex.notes.ui.screens.ArchiveScreen
import com.torredex.notes.ui.screens.NotesListScreen
import com.torredex.notes.ui.viewmodels.ArchivedBrowseViewModel
import com.torredex.notes.ui.viewmodels.BrowseViewModel
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import org.koin.compose.viewmodel.koinViewModel

private fun NavGraphBuilder.browseComposable(
    navController: NavHostController,
    onOpenNote: (String) -> Unit,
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
            viewModel.setSearchQuery(args.query.orEmpty())
            if (args.intent == Screen.Browse.Intent.NewGroupedNote) {
                viewModel.createNoteInGroup(args.groupId)
            }
        }

        // this@composable is the destination's AnimatedContentScope, which shared-element
        // transitions pair with sharedTransitionScope.
        NotesListScreen(
            viewModel = viewModel,
            syncViewModel = syncViewModel,
            onNoteClick = { noteId -> openNoteFromBrowse(navController, onOpenNote, noteId) },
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
    onOpenNote: (String) -> Unit,
    sharedTransitionScope: SharedTransitionScope
) {
    // Registered by string route, unlike Browse's typed route.
    composable(Screen.Archive.route) {
        val viewModel = koinViewModel<ArchivedBrowseViewModel>()

        ArchiveScreen(
            viewModel = viewModel,
            onNoteOpen = { noteId -> openNoteFromArchive(navController, onOpenNote, noteId) },
            onBack = { navController.popBackStack() },
            sharedTransitionScope = sharedTransitionScope,
            animatedContentScope = this@composable
        )
    }
}
