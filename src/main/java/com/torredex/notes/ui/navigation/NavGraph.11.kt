package com.torredex.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torredex.notes.ui.screens.PremiumActiveScreen
import com.torredex.notes.ui.screens.ProfileScreen
import com.torredex.notes.ui.viewmodels.ProfileViewModel
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
private fun appNavHost_lambda_2_4_0_13(navController: NavHostController, animatedVisibilityScope: AnimatedContentScope, it: NavBackStackEntry) {
    // Each view model is resolved for the current ViewModelStoreOwner, here the back-stack entry,
    // so it survives recomposition and is cleared when this destination leaves the stack.
    val syncVm: SyncViewModel = koinViewModel()
    val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
    val profileViewModel: ProfileViewModel = koinViewModel()
    // Reading this state makes the destination recompose whenever the subscription status emits a
    // new value.
    val subscriptionStatusState = subscriptionViewModel.subscriptionStatus.collectAsState()
    val subscriptionStatus = appNavHost_lambda_2_4_0_13_0(subscriptionStatusState)
    // The trailing Unit discards the Boolean from popBackStack so the handler is a plain () ->
    // Unit. Keying on navController rebuilds it only if the controller changes.
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    // This goes to the same destination as onOpenSettings. The two differ only in the options
    // builder they pass.
    val onGoToPrivacy = remember(navController) {
        {
            navController.navigate(Screen.Settings) { appNavHost_lambda_2_4_0_13_2_0_0(this) }
        }
    }
    val onGoToTasks = remember(navController) {
        {
            navController.navigate(Screen.Archived) { appNavHost_lambda_2_4_0_13_3_0_0(this) }
        }
    }
    // Keyed on the state object so the click handler reads the latest status when invoked
    val onSubscriptionClick = remember(subscriptionStatusState, navController) {
        {
            appNavHost_lambda_2_4_0_13_4_0(navController, subscriptionStatusState)
        }
    }
    val onAiUsageClick = remember(navController) {
        {
            navController.navigate(Screen.AiUsage) { appNavHost_lambda_2_4_0_13_5_0_0(this) }
        }
    }
    val onOpenSettings = remember(navController) {
        {
            navController.navigate(Screen.Settings) { appNavHost_lambda_2_4_0_13_6_0_0(this) }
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
private fun appNavHost_lambda_2_4_0_14(navController: NavHostController, animatedVisibilityScope: AnimatedContentScope, it: NavBackStackEntry) {
    val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
    val subscriptionStatusState = subscriptionViewModel.subscriptionStatus.collectAsState()
    val subscriptionStatus = appNavHost_lambda_2_4_0_14_0(subscriptionStatusState)
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    val onChangePlan = remember(navController) {
        {
            navController.navigate(Screen.Paywall) { appNavHost_lambda_2_4_0_14_2_0_0(this) }
        }
    }
    PremiumActiveScreen(
        subscriptionStatus = subscriptionStatus,
        onBack = onBack,
        onChangePlan = onChangePlan,
    )
}
