/*
 * Keeps the AI usage screen's state in one StateFlow and fills it from refresh(), which runs once
 * at construction and again whenever the screen calls it. Each refresh reads the auth and
 * subscription states once, without collecting them, then fetches the signed-in user's usage.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.ai.AiUsageRepository
import com.torredex.notes.subscription.SubscriptionManager
import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncAuthState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads the signed-in user's AI write counters for the AI usage screen. */
class AiUsageViewModel(
    private val aiUsageRepository: AiUsageRepository,
    private val syncAuthManager: SyncAuthManager,
    private val subscriptionManager: SubscriptionManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow<AiUsageUiState>(AiUsageUiState.Loading)
    val uiState: StateFlow<AiUsageUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The auth state is read once, so a later sign-in does not reload the counters until
            // refresh runs again.
            val authState = syncAuthManager.authState.value
            if (authState !is SyncAuthState.Authenticated) {
                _uiState.value = AiUsageUiState.Error("Sign in to see your AI usage.")
                return@launch
            }
            // Loading is set only after the auth check, so a signed-out refresh goes straight to
            // the error.
            _uiState.value = AiUsageUiState.Loading
            // The premium flag is captured before the fetch, so a subscription change during the
            // request is not reflected.
            val isPremium = subscriptionManager.status.value.isPremium
            // Any failure becomes an Error state, using the generic text when the exception has no
            // message.
            _uiState.value = runCatching { aiUsageRepository.getOrCreateUsage(authState.userId) }.fold(
                onSuccess = { AiUsageUiState.Loaded(it, isPremium) },
                onFailure = { AiUsageUiState.Error(it.message ?: "Couldn't load your AI usage.") },
            )
        }
    }
}
