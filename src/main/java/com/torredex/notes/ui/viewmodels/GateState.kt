package com.torredex.notes.ui.viewmodels

/**
 * Sealed, so a when over GateState can cover every case without an else branch.
 */
sealed class GateState {
    data object Idle : GateState()
    data object Loading : GateState()
    /** User has access. Proceed normally. */
    data object Allowed : GateState()
    /** User is not signed in. */
    data object ShowSignIn : GateState()
    /** Show the upsell screen. */
    data object ShowUpsell : GateState()
    /** Show the credit pack screen. */
    data object ShowCreditPacks : GateState()
    /** The check failed. */
    data object CheckFailed : GateState()
}
