/*
 * Lists the sync authentication states; only Authenticated and Error carry data, and the other
 * three are singletons.
 */
package com.torredex.notes.sync

sealed interface SyncAuthState {
    data object Unconfigured : SyncAuthState

    data object Initializing : SyncAuthState

    data object SignedOut : SyncAuthState

    data class Authenticated(
        val userId: String,
        val email: String?,
    ) : SyncAuthState

    data class Error(
        val message: String,
    ) : SyncAuthState
}
