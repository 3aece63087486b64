package com.torredex.notes.ui.viewmodels

/** Immutable subscription/upsell UI state. */
data class SubscriptionUiState(
    val isRestoringPurchases: Boolean = false,
    val restoreMessage: String? = null,
)
