/*
 * Reacts to every list snapshot by requesting a sync from the coordinator and ignores what the
 * list contains.
 */
package com.torredex.notes.sync

import kotlinx.coroutines.flow.FlowCollector

internal class RealtimeWatcherCollector(
    private val coordinator: SyncCoordinator
) : FlowCollector<List<RemoteSyncEvent>> {
    override suspend fun emit(value: List<RemoteSyncEvent>) {
        coordinator.requestSync()
    }
}
