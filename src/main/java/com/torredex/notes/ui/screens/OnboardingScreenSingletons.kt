/*
 * Keeps preview content for the personalization, onboarding and auth pages, plus the bold
 * titleMedium labels of the onboarding buttons, as lambda properties of one object. The five
 * preview lambdas are private, so only code inside the object can reach them. The two label
 * lambdas are internal and take a RowScope receiver, which fits a row-scoped content slot such as
 * a Material3 Button's content.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.torredex.notes.data.ColorThemeMode
import com.torredex.notes.data.ThemeMode
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.viewmodels.OnboardingUiState
import com.torredex.notes.ui.viewmodels.SyncUiState
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.onboarding_get_started
import ralsara.composeapp.generated.resources.onboarding_next
import org.jetbrains.compose.resources.stringResource

// Composable lambdas of the onboarding screen, held once instead of being recreated per composition.
object OnboardingScreenSingletons {
    // Preview of the personalization page with no-op callbacks.
    private val personalizationPreview: @Composable () -> Unit = {
        PersonalizationScreen("en", ColorThemeMode.LIQUID, ThemeMode.SYSTEM, {}, {}, {}, {}, {}, {})
    }

    /**
     * Makes the same call as personalizationPreview: English locale, liquid color theme, system
     * theme mode and six no-op callbacks.
     */
    private val personalizationPreviewAlt: @Composable () -> Unit = {
        PersonalizationScreen("en", ColorThemeMode.LIQUID, ThemeMode.SYSTEM, {}, {}, {}, {}, {}, {})
    }

    /**
     * Wraps OnboardingScreen_PreviewContent, as onboardingPreviewAlt below also does.
     */
    private val onboardingPreview: @Composable () -> Unit = { OnboardingScreen_PreviewContent() }

    private val onboardingPreviewAlt: @Composable () -> Unit = { OnboardingScreen_PreviewContent() }

    // Preview of the auth page for a signed-out user.
    private val authPagePreview: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            // Box stacks its children in order, so the orbs are drawn first and sit beneath the
            // auth page.
            AmbientBackdropOrbs()
            // The sync state is built with SyncAuthState.SignedOut, and both trailing callbacks
            // are no-ops.
            OnboardingAuthPage(
                OnboardingUiState(2, false),
                SyncUiState(true, SyncAuthState.SignedOut),
                {},
                {}
            )
        }
    }

    /**
     * stringResource looks the label up during composition, so the text follows the current
     * resource locale.
     */
    internal val getStartedButtonText: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(Res.string.onboarding_get_started), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

    /**
     * Uses the same weight and style as the get-started label, so both buttons match.
     */
    internal val nextButtonText: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(Res.string.onboarding_next), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

}
