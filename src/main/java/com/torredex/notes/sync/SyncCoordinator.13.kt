package com.torredex.notes.sync

import com.torredex.notes.database.RalsaRaQueries
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

class SyncCoordinator(
    private val supabaseClientProvider: SupabaseClientProvider,
    private val queries: RalsaRaQueries,
) {
    /**
     * Both delete calls send the same request shape and return the server's record after deletion.
     */
    private suspend fun deleteRemoteGroup(
        remoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String
    ): RemoteGroupRecord {
        return supabaseClientProvider.requireClient().postgrest.rpc(
            function = "delete_remote_note_group",
            parameters = RemoteDeleteRpcRequest(
                remoteId = remoteId,
                userId = userId,
                deletedAt = deletedAt,
                clientUpdatedAt = clientUpdatedAt,
                deviceId = deviceId,
            )
        ).decodeAs<RemoteGroupRecord>()
    }

    private suspend fun deleteRemoteMembership(
        remoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String
    ): RemoteMembershipRecord {
        return supabaseClientProvider.requireClient().postgrest.rpc(
            function = "delete_remote_note_group_membership",
            parameters = RemoteDeleteRpcRequest(
                remoteId = remoteId,
                userId = userId,
                deletedAt = deletedAt,
                clientUpdatedAt = clientUpdatedAt,
                deviceId = deviceId,
            )
        ).decodeAs<RemoteMembershipRecord>()
    }

    private suspend fun applyRemoteNote(
        remoteNote: RemoteNoteRecord,
        remoteNoteImages: List<RemoteNoteImageRecord>? = null
    ) {
        val remoteNoteWithImage = hydrateRemoteNote(remoteNote, remoteNoteImages)
        val syncState = queries.getNoteSyncStateByRemoteId(remoteNote.id).executeAsOneOrNull()
        val remoteClientUpdatedAt = remoteNote.clientUpdatedAt.toEpochMillis()
        // A newer local edit wins over the incoming remote change.
        if (syncState != null && hasNewerLocalChange(syncState, remoteClientUpdatedAt)) {
            return
        }
        // Without a sync-state row for this remote id, a local note is created first, so a remote
        // deletion or update always has a local id to act on.
        val localId = syncState?.localNoteId ?: insertLocalNote(remoteNoteWithImage)

        if (remoteNote.deletedAt != null) {
            queries.deleteNote(localId)
            stampNoteDeleted(localId, remoteNote)
            // Pending local operations for a remotely deleted note are dropped so they are not
            // pushed back to the server.
            clearEntityPendingOperations("note", noteEntityKey(localId))
            return
        }

        // A sync state can point at a local id whose row is gone; the note is reinserted under
        // that same id so the mapping stays valid.
        if (queries.getNoteById(localId).executeAsOneOrNull() == null) {
            queries.insertNoteWithId(
                id = localId,
                title = remoteNoteWithImage.title,
                content = remoteNoteWithImage.content,
                createdAt = remoteNote.createdAt.toEpochMillis(),
                clientUpdatedAt = remoteClientUpdatedAt,
                imagePath = remoteNoteWithImage.imagePath,
                isFavorite = remoteNote.isFavorite.toLongFlag(),
                isArchived = remoteNote.isArchived.toLongFlag(),
                isPinned = remoteNote.isPinned.toLongFlag(),
                colorHex = remoteNote.color,
                backgroundPattern = remoteNote.backgroundPattern,
            )
        } else {
            queries.updateNote(
                title = remoteNoteWithImage.title,
                content = remoteNoteWithImage.content,
                updatedAt = remoteClientUpdatedAt,
                imagePath = remoteNoteWithImage.imagePath,
                isFavorite = remoteNote.isFavorite.toLongFlag(),
                isArchived = remoteNote.isArchived.toLongFlag(),
                isPinned = remoteNote.isPinned.toLongFlag(),
                colorHex = remoteNote.color,
                backgroundPattern = remoteNote.backgroundPattern,
                id = localId,
            )
        }
        stampNoteSynced(localId, remoteNote)
        // Queued local changes are cleared after the remote version is applied so that version is
        // not uploaded again.
        clearEntityPendingOperations("note", noteEntityKey(localId))
    }

    private suspend fun applyRemoteNoteImage(
        remoteNoteImage: RemoteNoteImageRecord,
        remoteNotes: Map<String, RemoteNoteRecord>,
        remoteNoteImagesByNoteId: Map<String, List<RemoteNoteImageRecord>>
    ) {
        // The parent note is fetched when it was not part of the current batch.
        val remoteNote = remoteNotes[remoteNoteImage.remoteNoteId]
            ?: fetchRemoteNote(remoteNoteImage.remoteNoteId)
        // If the parent note is in neither the batch nor the server response, the image is
        // skipped.
        remoteNote?.let {
            // An image is applied by reapplying its whole note with every image grouped under that
            // note id.
            applyRemoteNote(
                remoteNote = it,
                remoteNoteImages = remoteNoteImagesByNoteId[it.id]
            )
        }
    }

}
