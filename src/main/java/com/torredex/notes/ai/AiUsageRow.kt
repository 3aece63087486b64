package com.torredex.notes.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of ai_usage as it is read; premiumResetAt is ISO-8601 text.
 */
@Serializable
internal data class AiUsageRow(
    @SerialName("free_writes_used")
    val freeWritesUsed: Int,
    @SerialName("rewarded_writes_pool")
    val rewardedWritesPool: Int,
    @SerialName("premium_writes_used")
    val premiumWritesUsed: Int,
    @SerialName("premium_reset_at")
    val premiumResetAt: String,
    @SerialName("credit_pack_balance")
    val creditPackBalance: Int,
)
