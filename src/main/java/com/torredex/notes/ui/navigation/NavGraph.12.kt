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

private fun NavGraphBuilder.paywall(navController: NavHostController) {
    composable<Screen.Paywall> {
        // Keyed on navController so the same lambda instance survives recomposition; a fresh
        // lambda each time would count as a changed parameter for PaywallScreen.
        val onBack = remember(navController) {
            {
                navController.popBackStack()
                // popBackStack returns Boolean, so the trailing Unit makes this lambda () -> Unit
                // rather than () -> Boolean.
                Unit
            }
        }
        val onUpgrade = remember(navController) {
            {
                navController.navigate(Screen.PremiumActive) {
                    navigatePremiumOptions(this)
                }
                Unit
            }
        }
        PaywallScreen(
            onBack = onBack,
            onUpgrade = onUpgrade,
        )
    }
}

private fun NavGraphBuilder.onboarding(navController: NavHostController) {
    composable<Screen.Onboarding> {
        // Both view models come from this destination's back stack entry, so they persist across
        // recomposition while Onboarding stays on the stack.
        val onboardingViewModel: OnboardingViewModel = koinViewModel()
        val syncViewModel: SyncViewModel = koinViewModel()
        // Once onboarding finishes, continue to the personalization step.
        val onComplete = remember(navController) {
            {
                navController.navigate(Screen.Personalization) {
                    navigatePersonalizationOptions(this)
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
                navController.navigate(Screen.Browse()) {
                    navigateBrowseOptions(this)
                }
                Unit
            }
        }
        PersonalizationScreen(settingsViewModel, onContinue)
    }
}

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
