/*
 * Streams live changes to the sync_events table for one user into a RealtimeWatcherCollector,
 * skipping the initial snapshot. Any failure while getting the client or collecting stops the
 * watcher through the coordinator.
 */
package com.torredex.notes.sync

import io.github.jan.supabase.annotations.SupabaseExperimental
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.realtime.selectAsFlow
import kotlinx.coroutines.flow.drop

internal class RealtimeWatcherLaunch(
    private val coordinator: SyncCoordinator,
    private val userId: String,
) {
    @OptIn(SupabaseExperimental::class)
    suspend operator fun invoke() {
        // runCatching also catches CancellationException, so cancelling the collecting coroutine
        // also reaches stopRealtimeWatcher.
        runCatching {
            coordinator.supabaseClientProvider.requireClient()
                .from("sync_events")
                .selectAsFlow(RemoteSyncEvent::id, channelName = "sync-events-$userId")
                // The first emission is the initial table snapshot; only live changes matter here.
                .drop(1)
                .collect(RealtimeWatcherCollector(coordinator))
        }.onFailure {
            coordinator.stopRealtimeWatcher()
        }
    }
}
