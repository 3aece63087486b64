package com.torredex.notes.ui.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.torredex.notes.ui.screens.AiUsageScreen
import com.torredex.notes.ui.screens.OnboardingScreen
import com.torredex.notes.ui.screens.PaywallScreen
import com.torredex.notes.ui.screens.PersonalizationScreen
import com.torredex.notes.ui.viewmodels.AiUsageViewModel
import com.torredex.notes.ui.viewmodels.OnboardingViewModel
import com.torredex.notes.ui.viewmodels.SettingsViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import org.koin.compose.viewmodel.koinViewModel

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
