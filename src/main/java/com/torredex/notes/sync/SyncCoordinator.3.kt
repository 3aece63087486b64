package com.torredex.notes.sync

import com.torredex.notes.subscription.SubscriptionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SyncCoordinator(
    private val subscriptionManager: SubscriptionManager,
    private val scope: CoroutineScope
) {
    private var identifiedUserId: String? = null

    suspend fun reconcileSubscriptionIdentity(authState: SyncAuthState) {
        when (authState) {
            is SyncAuthState.Authenticated -> {
                val userId = authState.userId.takeIf { it.isNotBlank() } ?: return
                // Same user already identified: skip both logIn and the restore below.
                if (userId == identifiedUserId) return
                // Only a successful logIn records the id, so a failed attempt is retried on the
                // next authenticated call.
                runCatching { subscriptionManager.logIn(userId) }
                    .onSuccess { identifiedUserId = userId }
            }

            is SyncAuthState.SignedOut -> {
                if (identifiedUserId == null) return
                runCatching { subscriptionManager.logOut() }
                // Cleared even when logOut throws, so a failed logout is not retried.
                identifiedUserId = null
                return
            }

            else -> return
        }

        // Non-premium users get their purchases restored after identification.
        val status = subscriptionManager.status.value
        if (status.isLoading || status.isPremium) return
        runCatching { subscriptionManager.restorePurchases() }
    }

    fun requestSync() {
        scope.launch {
            runCatching { syncOnceIfEligible() }
        }
    }
}
