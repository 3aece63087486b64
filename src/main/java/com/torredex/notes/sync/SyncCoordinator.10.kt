package com.torredex.notes.sync

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

class SyncCoordinator(
    private val supabaseClientProvider: SupabaseClientProvider,
) {
    /**
     * Null when no row has this id.
     */
    private suspend fun fetchRemoteNote(remoteId: String): RemoteNoteRecord? {
        return supabaseClientProvider.requireClient()
            .from("remote_notes")
            .select(Columns.ALL) {
                filter { eq("id", remoteId) }
            }
            .decodeSingleOrNull<RemoteNoteRecord>()
    }

    /**
     * Ids with no matching row are simply missing from the result, and rows come back in server
     * order, not the order of remoteIds.
     */
    private suspend fun fetchRemoteNotes(remoteIds: List<String>): List<RemoteNoteRecord> {
        // Returns before requiring a client, so an empty list never makes a request.
        if (remoteIds.isEmpty()) {
            return emptyList()
        }

        return supabaseClientProvider.requireClient()
            .from("remote_notes")
            .select(Columns.ALL) {
                filter { isIn("id", remoteIds) }
            }
            .decodeList<RemoteNoteRecord>()
    }

    private suspend fun fetchRemoteGroup(remoteId: String): RemoteGroupRecord? {
        return supabaseClientProvider.requireClient()
            .from("remote_note_groups")
            .select(Columns.ALL) {
                filter { eq("id", remoteId) }
            }
            .decodeSingleOrNull<RemoteGroupRecord>()
    }

    /**
     * Same contract as fetchRemoteNotes, for groups.
     */
    private suspend fun fetchRemoteGroups(remoteIds: List<String>): List<RemoteGroupRecord> {
        if (remoteIds.isEmpty()) {
            return emptyList()
        }

        return supabaseClientProvider.requireClient()
            .from("remote_note_groups")
            .select(Columns.ALL) {
                filter { isIn("id", remoteIds) }
            }
            .decodeList<RemoteGroupRecord>()
    }

    private companion object
}
