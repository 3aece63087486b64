/*
 * Serializable row holding one user's AI write counters and credit-pack balance, with each
 * property mapped to a snake_case JSON key through @SerialName.
 */
package com.torredex.notes.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Clock

/**
 * Every field except userId has a default: the counters start at 0, and premiumResetAt is set to
 * the ISO-8601 text of the current instant at the moment each row is constructed.
 */
@Serializable
internal data class UpsertAiUsageRow(
    @SerialName("user_id")
    val userId: String,
    @SerialName("free_writes_used")
    val freeWritesUsed: Int = 0,
    @SerialName("rewarded_writes_pool")
    val rewardedWritesPool: Int = 0,
    @SerialName("premium_writes_used")
    val premiumWritesUsed: Int = 0,
    @SerialName("premium_reset_at")
    val premiumResetAt: String = Clock.System.now().toString(),
    @SerialName("credit_pack_balance")
    val creditPackBalance: Int = 0,
)
