package com.torredex.notes.sync

import kotlinx.coroutines.flow.FlowCollector

// Reconciles the subscription identity on each auth state, then requests a sync.
internal class AuthStateCollector(
    private val coordinator: SyncCoordinator
) : FlowCollector<SyncAuthState> {
    override suspend fun emit(authState: SyncAuthState) {
        coordinator.reconcileSubscriptionIdentity(authState)
        // Called only after reconcileSubscriptionIdentity has returned, so each sync request
        // follows the reconciliation for the same auth state.
        coordinator.requestSync()
    }
}
