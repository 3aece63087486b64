package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import com.torredex.notes.subscription.SubscriptionStatus
import com.torredex.notes.ui.screens.GroupsScreen
import com.torredex.notes.ui.screens.circle.CircleNotePreviewScreen
import com.torredex.notes.ui.viewmodels.CircleViewModel
import com.torredex.notes.ui.viewmodels.SyncUiState
import kotlinx.coroutines.CoroutineScope
import org.koin.compose.viewmodel.koinViewModel

@Composable
private fun circleNotePreviewContent(
    circleViewModel: CircleViewModel,
    route: Screen.CircleNotePreview,
    navController: NavHostController
) {
    val circleUiState by circleViewModel.uiState.collectAsState()
    val noteId = route.noteId
    // Remembered per view model and route, so recompositions reuse one lambda instead of building
    // a new one each time.
    val loadAction: suspend CoroutineScope.() -> Unit = remember(circleViewModel, route) {
        { circleViewModel.loadNote(route.noteId) }
    }

    // Restarts only when noteId changes, cancelling any load still running. A new route with the
    // same noteId keeps the running effect.
    LaunchedEffect(noteId, block = loadAction)

    // The back callback is remembered per controller so the screen receives a stable instance
    // across recompositions.
    CircleNotePreviewScreen(
        circleUiState.selectedNote,
        route.direction,
        circleUiState.isLoading,
        circleUiState.errorMessage,
        remember(navController) { { navController.popBackStack() } }
    )
}

private fun syncUiStateFor(
    syncUiState: State<SyncUiState>
): SyncUiState = syncUiState.value

}
