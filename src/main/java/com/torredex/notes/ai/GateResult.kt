/*
 * Outcomes of an AI write check; only Allow carries the number of writes remaining.
 */
package com.torredex.notes.ai

sealed class GateResult {
    data class Allow(val writesRemaining: Int) : GateResult()
    data object FreeExhausted : GateResult()
    data object PremiumExhausted : GateResult()
    data object NeedsSignIn : GateResult()
}
