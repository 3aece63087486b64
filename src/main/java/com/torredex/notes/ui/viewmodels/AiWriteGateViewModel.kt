package com.torredex.notes.ui.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.ai.AiUsageRepository
import com.torredex.notes.ai.AiWriteGatekeeper
import com.torredex.notes.ai.GateResult
import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncAuthState
import java.util.concurrent.CancellationException
import kotlin.time.Instant
import kotlinx.coroutines.launch

/**
 * State machine for the AI-write access gate.
 */
class AiWriteGateViewModel(
    private val gatekeeper: AiWriteGatekeeper,
    private val repo: AiUsageRepository,
    private val syncAuthManager: SyncAuthManager,
) : ViewModel() {
    // ── State ─────────────────────────────────────────────────────────────

    var gateState by mutableStateOf<GateState>(GateState.Idle)
        private set

    /** Message to show after an ad reward attempt. Null when nothing pending. */
    var adRewardMessage by mutableStateOf<String?>(null)
        private set

    /** Populated when [gateState] just became [GateState.ShowCreditPacks]. */
    var premiumResetAt by mutableStateOf<Instant?>(null)
        private set

    /** Resolved current user ID, or null if signed out. */
    private val userId: String?
        get() = (syncAuthManager.authState.value as? SyncAuthState.Authenticated)?.userId

    /** Writes remaining as reported at allow time; decremented by [onWriteConsumed]. */
    var writesRemaining by mutableStateOf<Int?>(null)
        private set

    // ── Actions ───────────────────────────────────────────────────────────

    fun onWriteWithAiTapped() {
        viewModelScope.launch {
            // Loading is set before the check starts, so the UI leaves Idle even if the check
            // suspends for a while.
            gateState = GateState.Loading
            // The user id is read once, so the access check and the usage lookup below use the
            // same id even if auth changes in between.
            val uid = userId
            try {
                when (val result = gatekeeper.checkAccess(uid)) {
                    is GateResult.Allow -> {
                        // Only an Allow result updates the counter; other outcomes leave the
                        // previous value in place.
                        writesRemaining = result.writesRemaining
                        gateState = GateState.Allowed
                    }
                    GateResult.NeedsSignIn -> gateState = GateState.ShowSignIn
                    GateResult.FreeExhausted -> gateState = GateState.ShowUpsell
                    GateResult.PremiumExhausted -> {
                        // Load reset timestamp
                        if (uid != null) {
                            // A failed usage load is ignored, so the credit-pack screen still
                            // shows, possibly with a null or earlier reset time.
                            runCatching {
                                val usage = repo.getOrCreateUsage(uid)
                                premiumResetAt = usage.premiumResetAt
                            }
                        }
                        gateState = GateState.ShowCreditPacks
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of failing the check.
                throw e
            } catch (e: Exception) {
                // The gate check itself failed.
                gateState = GateState.CheckFailed
            }
        }
    }

    /**
     * Called after a rewarded ad. Grants the reward credits and sets [adRewardMessage]
     * when nothing was granted or the request failed.
     */
    fun onAdRewarded() {
        // Signed-out users get no credits and no message.
        userId ?: return
        viewModelScope.launch {
            try {
                val granted = repo.addRewardedCredits()
                // False means nothing was granted; a successful grant sets no message.
                if (!granted) {
                    adRewardMessage = "Daily ad-reward limit reached. Try again tomorrow."
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of showing the failure
                // message.
                throw e
            } catch (e: Exception) {
                adRewardMessage = "Couldn't add the ad reward. Please try again."
            }
        }
    }

    fun consumeAdRewardMessage() {
        adRewardMessage = null
    }

    /**
     * Decrements the writes-remaining counter after a write. No-op if there is no counter.
     */
    fun onWriteConsumed() {
        // Null stays null and the count stops at zero, e.g. 1 becomes 0 and 0 stays 0.
        writesRemaining = writesRemaining?.let { (it - 1).coerceAtLeast(0) }
    }

    /** Reset to idle. */
    fun resetToIdle() {
        // Leaves writesRemaining and premiumResetAt unchanged.
        gateState = GateState.Idle
    }
}
