package com.torredex.notes.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.viewmodels.OnboardingUiState
import com.torredex.notes.ui.viewmodels.OnboardingViewModel
import com.torredex.notes.ui.viewmodels.SyncUiState
import com.torredex.notes.ui.viewmodels.SyncViewModel
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.sync_sign_in_with_google
import org.jetbrains.compose.resources.stringResource

private const val ONBOARDING_PAGE_COUNT = 3

// The intro pages before the account page, which is the last one.
private val introPages = listOf(
    "Your notes, your way" to "Write text, checklists, images, drawings and voice notes in one place.",
    "Groups, reminders and Circle" to "Sort notes into groups, set reminders, and share notes with your Circle.",
)

/**
 * First-run onboarding: intro pages, then the account page. Finishing marks onboarding complete
 * and calls [onComplete].
 */
@Composable
fun OnboardingScreen(
    viewModel: OnboardingViewModel,
    syncViewModel: SyncViewModel,
    onComplete: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val syncUiState by syncViewModel.uiState.collectAsState()
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect -> handleOnboardingEffect(effect, onComplete) }
    }
    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        AmbientBackdropOrbs()
        if (uiState.currentPage < introPages.size) {
            val (title, body) = introPages[uiState.currentPage]
            Column(
                modifier = Modifier.align(Alignment.Center).widthIn(max = 520.dp).padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(title, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
                Text(body, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Button(
                    onClick = { viewModel.onNextPage(ONBOARDING_PAGE_COUNT) },
                    content = OnboardingScreenSingletons.nextButtonText,
                )
                TextButton(onClick = viewModel::onSkipForNow) { Text("Skip") }
            }
        } else {
            OnboardingAuthPage(
                uiState,
                syncUiState,
                {
                    viewModel.onContinueWithGoogleTapped()
                    syncViewModel.connectWithGoogle()
                },
                viewModel::onComplete,
            )
        }
    }
}

/**
 * The last page: sign in (or see who is signed in) and get started.
 */
@Composable
internal fun OnboardingAuthPage(
    uiState: OnboardingUiState,
    syncUiState: SyncUiState,
    onContinueWithGoogle: () -> Unit,
    onGetStarted: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.align(Alignment.Center).widthIn(max = 520.dp).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Keep your notes in sync", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
            when (val auth = syncUiState.authState) {
                is SyncAuthState.Authenticated -> Text(
                    "Signed in as ${auth.email ?: auth.userId}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                SyncAuthState.Unconfigured -> Unit
                else -> OutlinedButton(onClick = onContinueWithGoogle, enabled = !uiState.isSigningIn) {
                    Text(stringResource(Res.string.sync_sign_in_with_google))
                }
            }
            uiState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(onClick = onGetStarted, content = OnboardingScreenSingletons.getStartedButtonText)
        }
    }
}

/** Two soft circles of the theme's colours behind the onboarding pages. */
@Composable
internal fun AmbientBackdropOrbs() {
    val primary = MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
    val secondary = MaterialTheme.colorScheme.secondary.copy(alpha = 0.12f)
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawCircle(primary, radius = size.minDimension * 0.35f, center = Offset(size.width * 0.2f, size.height * 0.25f))
        drawCircle(secondary, radius = size.minDimension * 0.3f, center = Offset(size.width * 0.8f, size.height * 0.75f))
    }
}

@Composable
internal fun OnboardingScreen_PreviewContent() {
    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        AmbientBackdropOrbs()
        OnboardingAuthPage(OnboardingUiState(), SyncUiState(), {}, {})
    }
}
