/*
 * Reads and updates a user's AI write-usage counters in the "ai_usage" Supabase table, using the
 * client from SupabaseClientProvider. getOrCreateUsage looks up the row by user id, or upserts a
 * new one and returns zeroed counters. resetPremiumIfNeeded builds on it and zeroes premium usage
 * once the stored reset time is more than 30 days old. Rewarded credits are granted through a
 * server-side RPC rather than a direct table write.
 */
package com.torredex.notes.ai

import com.torredex.notes.sync.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant

class SupabaseAiUsageRepository(
    private val supabaseClientProvider: SupabaseClientProvider
) : AiUsageRepository {

    override suspend fun getOrCreateUsage(userId: String): AiUsage {
        val client = supabaseClientProvider.requireClient()
        val existing = client.from("ai_usage")
            .select(columns = Columns.ALL) {
                filter {
                    eq("user_id", userId)
                }
            }
            .decodeList<AiUsageRow>()
            .firstOrNull()

        if (existing != null) {
            return existing.toAiUsage()
        }

        // The returned usage uses this local time as premiumResetAt; the inserted row is not read
        // back.
        val now = Clock.System.now().toEpochMilliseconds()
        client.from("ai_usage").upsert(
            UpsertAiUsageRow(
                userId = userId
            )
        )
        return AiUsage(
            freeWritesUsed = 0,
            rewardedWritesPool = 0,
            premiumWritesUsed = 0,
            premiumResetAt = Instant.fromEpochMilliseconds(now),
            creditPackBalance = 0
        )
    }

    override suspend fun addRewardedCredits(): Boolean {
        val client = supabaseClientProvider.requireClient()
        // No user id is passed; the result is whatever Boolean grant_rewarded_credit returns.
        return client.postgrest.rpc("grant_rewarded_credit").decodeAs<Boolean>()
    }

    override suspend fun resetPremiumIfNeeded(userId: String) {
        val usage = getOrCreateUsage(userId)
        val monthAgo = (Clock.System.now().toEpochMilliseconds() - 30.days.inWholeMilliseconds)
            .let { Instant.fromEpochMilliseconds(it) }
        // For a reset on day 0, a check on day 29 returns early, while a check on day 31 falls
        // before monthAgo and runs the update.
        if (usage.premiumResetAt >= monthAgo) return
        val client = supabaseClientProvider.requireClient()
        client.from("ai_usage").update({
            set("premium_writes_used", 0)
            set("premium_reset_at", Clock.System.now().toString())
        }) {
            filter {
                eq("user_id", userId)
            }
        }
    }

    /**
     * Instant.parse throws if the stored premiumResetAt is not a valid timestamp string.
     */
    private fun AiUsageRow.toAiUsage(): AiUsage = AiUsage(
        freeWritesUsed = freeWritesUsed,
        rewardedWritesPool = rewardedWritesPool,
        premiumWritesUsed = premiumWritesUsed,
        premiumResetAt = Instant.parse(premiumResetAt),
        creditPackBalance = creditPackBalance
    )
}
