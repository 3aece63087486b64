package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import com.torredex.notes.subscription.SubscriptionStatus
import com.torredex.notes.ui.viewmodels.SyncUiState
import org.koin.compose.viewmodel.koinViewModel

private fun subscriptionStatusFor(
    subscriptionStatus: State<SubscriptionStatus>
): SubscriptionStatus = subscriptionStatus.value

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
