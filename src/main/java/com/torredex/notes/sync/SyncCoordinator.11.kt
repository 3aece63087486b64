package com.torredex.notes.sync

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlin.time.Duration

// This file holds part 10 of the SyncCoordinator class: a companion accessor for the
// polling interval and three suspend fetches that load remote records by id.
// Used here, declared in other parts:
//   private val POLL_INTERVAL: Duration
class SyncCoordinator(
    private val supabaseClientProvider: SupabaseClientProvider,
) {
    /**
     * Returns only the rows the server has for these ids. Ids with no row are simply absent,
     * duplicate ids yield one row each, and the order is the server's, not the order of remoteIds.
     */
    private suspend fun fetchRemoteMemberships(remoteIds: List<String>): List<RemoteMembershipRecord> {
        // An empty id list returns at once, without calling requireClient or building an empty IN
        // filter.
        if (remoteIds.isEmpty()) {
            return emptyList()
        }
        return supabaseClientProvider.requireClient()
            .from("remote_note_group_memberships")
            .select(Columns.ALL) {
                filter {
                    isIn("id", remoteIds)
                }
            }
            .decodeList<RemoteMembershipRecord>()
    }

    /**
     * Uses the same empty-list guard and IN-by-id rules as fetchRemoteMemberships.
     */
    private suspend fun fetchRemoteNoteImages(remoteIds: List<String>): List<RemoteNoteImageRecord> {
        if (remoteIds.isEmpty()) {
            return emptyList()
        }
        return supabaseClientProvider.requireClient()
            .from("remote_note_images")
            .select(Columns.ALL) {
                filter {
                    isIn("id", remoteIds)
                }
            }
            .decodeList<RemoteNoteImageRecord>()
    }

    /**
     * Uses the same empty-list guard and IN-by-id rules as fetchRemoteMemberships.
     */
    private suspend fun fetchRemoteNoteAudioRecords(remoteIds: List<String>): List<RemoteNoteAudioRecord> {
        if (remoteIds.isEmpty()) {
            return emptyList()
        }
        return supabaseClientProvider.requireClient()
            .from("remote_note_audio")
            .select(Columns.ALL) {
                filter {
                    isIn("id", remoteIds)
                }
            }
            .decodeList<RemoteNoteAudioRecord>()
    }
    private companion object {
        fun pollInterval(): Duration = POLL_INTERVAL
    }
}
