package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.data.PreferencesManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the first-run onboarding flow and persists completion state locally. */
class OnboardingViewModel(
    private val preferencesManager: PreferencesManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OnboardingUiState())

    /** Exposes onboarding state such as the active page index, sign-in progress and errors. */
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    /**
     * Buffered so a Finish sent before the screen starts collecting waits in the channel instead
     * of being dropped. receiveAsFlow hands each effect to only one collector, so it is consumed
     * once.
     */
    private val _effects = Channel<OnboardingEffect>(Channel.BUFFERED)

    /** Emits one-off onboarding commands such as finishing the onboarding flow. */
    val effects: Flow<OnboardingEffect> = _effects.receiveAsFlow()

    /**
     * Updates the current intro page.
     *
     * @param page New pager index.
     */
    fun onPageChanged(page: Int) {
        // Stored as given, without clamping, so the pager's own index is the source of truth here.
        _uiState.update { it.copy(currentPage = page) }
    }

    /**
     * Advances to the next intro page within bounds.
     *
     * @param totalPages Total number of onboarding pages.
     */
    fun onNextPage(totalPages: Int) {
        // Clamped to the last page. For example, with totalPages = 4, page 3 stays 3 and page 2
        // becomes 3.
        _uiState.update { state ->
            state.copy(currentPage = (state.currentPage + 1).coerceAtMost(totalPages - 1))
        }
    }

    /** Moves to the previous intro page within bounds. */
    fun onPreviousPage() {
        // Never goes below 0, so tapping back on the first page keeps it at 0.
        _uiState.update { state ->
            state.copy(currentPage = (state.currentPage - 1).coerceAtLeast(0))
        }
    }

    /** Clears the current onboarding error message after the UI handles it. */
    fun dismissError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /** Marks onboarding as finished and navigates into the app. */
    fun onSkipForNow() {
        completeOnboarding()
    }

    /** Marks onboarding as finished after the final onboarding action. */
    fun onComplete() {
        completeOnboarding()
    }

    /** Shows the signing-in state briefly, then clears it again. */
    fun onContinueWithGoogleTapped() {
        _uiState.update { it.copy(isSigningIn = true) }
        viewModelScope.launch {
            // Tied to viewModelScope, so the reset is cancelled if the ViewModel is cleared first.
            delay(2_500)
            _uiState.update { it.copy(isSigningIn = false) }
        }
    }

    private fun completeOnboarding() {
        viewModelScope.launch {
            // Persisted before Finish is sent, so the completed flag is saved before the UI
            // navigates away.
            preferencesManager.setOnboardingCompleted(true)
            _effects.trySend(OnboardingEffect.Finish)
        }
    }
}
