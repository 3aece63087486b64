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
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torredex.notes.subscription.SubscriptionStatus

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

// Does nothing while the subscription status is still loading.
private fun openPremium(navController: NavHostController, subscriptionStatus: State<SubscriptionStatus>) {
    if (!subscriptionStatus.value.isLoading) {
        navController.navigate(
            if (subscriptionStatus.value.isPremium) Screen.PremiumActive else Screen.Paywall
        ) {
            launchSingleTop = true
        }
    }
}
