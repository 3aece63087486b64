/*
 * View model that passes the subscription manager's status flow to the UI and keeps its own
 * SubscriptionUiState in a private holder.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.torredex.notes.subscription.SubscriptionManager
import com.torredex.notes.subscription.SubscriptionStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SubscriptionViewModel(
    private val subscriptionManager: SubscriptionManager
) : ViewModel() {
    private val _uiState = MutableStateFlow(SubscriptionUiState())
    private val uiState: StateFlow<SubscriptionUiState> = _uiState.asStateFlow()

    /**
     * This is the same flow instance the manager exposes, so collectors see its updates directly.
     */
    val subscriptionStatus: StateFlow<SubscriptionStatus> = subscriptionManager.status
}
