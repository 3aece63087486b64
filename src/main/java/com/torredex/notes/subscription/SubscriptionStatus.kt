package com.torredex.notes.subscription

/**
 * Defaults describe a free user with no known expiry or product.
 */
data class SubscriptionStatus(
    val isLoading: Boolean = false,
    val isPremium: Boolean = false,
    val expiresAtMs: Long? = null,
    val productId: String? = null,
    /** Whether a store package is set up to buy or restore; none is on the desktop. */
    val isPackageConfigured: Boolean = false,
)
