package com.torredex.notes.ai

import kotlin.time.Instant

/**
 * A user's AI write counters, as [AiWriteGatekeeper] weighs them.
 */
data class AiUsage(
    val freeWritesUsed: Int,
    val rewardedWritesPool: Int,
    val premiumWritesUsed: Int,
    val premiumResetAt: Instant,
    val creditPackBalance: Int,
)
