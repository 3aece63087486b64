/*
 * Screen states for AI usage: loading, loaded usage with a premium flag, or an error message.
 */
package com.torredex.notes.ui.viewmodels

import com.torredex.notes.ai.AiUsage

sealed interface AiUsageUiState {
    data object Loading : AiUsageUiState

    data class Loaded(val usage: AiUsage, val isPremium: Boolean) : AiUsageUiState

    data class Error(val message: String) : AiUsageUiState
}
