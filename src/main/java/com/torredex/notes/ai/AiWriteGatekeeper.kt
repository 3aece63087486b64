/*
 * Decides whether a user may make an AI write by waiting for subscription status, then summing the
 * remaining allowances from stored usage for the free or premium tier and returning Allow with
 * that sum or an exhausted result.
 */
package com.torredex.notes.ai

import com.torredex.notes.subscription.SubscriptionManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

class AiWriteGatekeeper(
    private val repo: AiUsageRepository,
    private val subscriptionManager: SubscriptionManager,
) {
    suspend fun checkAccess(userId: String?): GateResult {
        // Guest users can't use AI at all
        if (userId == null) return GateResult.NeedsSignIn

        // Wait for subscription status to resolve before gating
        val status = withTimeoutOrNull(10_000) {
            subscriptionManager.status.first { !it.isLoading }
        } ?: subscriptionManager.status.value // fallback to current value on timeout

        if (!status.isPremium) {
            val usage = repo.getOrCreateUsage(userId)
            // For example, 1 free write used, 3 rewarded and 0 credits gives 1 + 3 + 0 = 4
            // remaining.
            val freeRemaining = (2 - usage.freeWritesUsed).coerceAtLeast(0)
            val total = freeRemaining + usage.rewardedWritesPool + usage.creditPackBalance
            return if (total > 0) GateResult.Allow(total) else GateResult.FreeExhausted
        }

        // Called before usage is read, so any change it makes to the counters is seen.
        repo.resetPremiumIfNeeded(userId)
        val usage = repo.getOrCreateUsage(userId)
        val premiumRemaining = (50 - usage.premiumWritesUsed).coerceAtLeast(0)
        val total = premiumRemaining + usage.creditPackBalance
        return if (total > 0) GateResult.Allow(total) else GateResult.PremiumExhausted
    }
}
