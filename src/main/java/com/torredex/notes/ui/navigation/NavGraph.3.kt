package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torredex.notes.ui.screens.circle.CircleHomeScreen
import com.torredex.notes.ui.viewmodels.CircleViewModel

// Picks one of a fixed set of colours, stable for the same input string.
private fun stableCircleColor(value: String): Color {
    val colors = listOf(
        Color(0xFF7C5CFC),
        Color(0xFF279A8A),
        Color(0xFFE67846),
        Color(0xFFCD5F86),
        Color(0xFF3889B7),
    )
    // hashCode() can be negative, so the sign bit is cleared before the modulo to keep the index
    // in 0..4. For example, a hash of -7 masks to 2147483641, and 2147483641 % 5 = 1.
    return colors[(value.hashCode() and 0x7fffffff) % colors.size]
}

// Keeps the date part (first 10 characters) of a timestamp, or falls back to a generic label.
private fun String.toCircleDateLabel(): String =
    take(10).takeIf { it.length == 10 } ?: "Recently"

@Composable
private fun CircleHomeDestination(circleViewModel: CircleViewModel, navController: NavHostController) {
    val state by circleViewModel.uiState.collectAsState()
    // The Unit key refreshes once each time this destination enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        circleViewModel.refresh()
    }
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
