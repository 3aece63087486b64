package com.torredex.notes.ai

/**
 * The AI write counters of a user, as the gate and the write gate view model read and change them.
 */
interface AiUsageRepository {
    suspend fun getOrCreateUsage(userId: String): AiUsage

    suspend fun addRewardedCredits(): Boolean

    suspend fun resetPremiumIfNeeded(userId: String)
}
