package com.torredex.notes.sync

import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.ui.common.parseNoteBlocks
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.VoiceBlock

class SyncCoordinator(
    private val queries: RalsaRaQueries
) {
    private suspend fun refreshLocalSyncedNoteImageReferences(userId: String) {
        // Archived notes are included, so their references are hydrated too.
        val localNotes = queries.getAllNotes().executeAsList() + queries.getArchivedNotes().executeAsList()

        localNotes.forEach { note ->
            val syncState = queries.getNoteSyncState(note.id).executeAsOneOrNull() ?: return@forEach
            val remoteNoteId = syncState.remoteId ?: return@forEach
            // A note with no recorded owner is still processed; only notes owned by a different
            // user are skipped.
            if (syncState.ownerUserId != null && syncState.ownerUserId != userId) return@forEach

            // Only notes that still point at local images need their references hydrated.
            val hasLocalImageReferences =
                parseNoteBlocks(note.content).filterIsInstance<ImageBlock>().any { block ->
                    block.localUri.trim().isNotEmpty() &&
                        !block.localUri.trim().startsWith("supabase-note-image:")
                } || (
                    !note.imageUri.isNullOrEmpty() &&
                        !note.imageUri.startsWith("supabase-note-image:")
                    )
            if (!hasLocalImageReferences) return@forEach

            val hydratedNote = hydrateLocalNoteImageReferences(note, remoteNoteId)
            // Skips the write when hydration changed neither the content nor the cover image.
            if (hydratedNote.content == note.content && hydratedNote.imageUri == note.imageUri) {
                return@forEach
            }

            queries.updateNote(
                title = note.title,
                content = hydratedNote.content,
                date_modified = note.dateModified,
                image_uri = hydratedNote.imageUri,
                is_favorite = note.isFavorite,
                is_archived = note.isArchived,
                is_pinned = note.isPinned,
                color = note.color,
                background_pattern = note.backgroundPattern,
                id = note.id
            )
        }
    }

    private suspend fun refreshLocalSyncedNoteAudioReferences(userId: String) {
        val localNotes = queries.getAllNotes().executeAsList() + queries.getArchivedNotes().executeAsList()

        localNotes.forEach { note ->
            val syncState = queries.getNoteSyncState(note.id).executeAsOneOrNull() ?: return@forEach
            val remoteNoteId = syncState.remoteId ?: return@forEach
            // A note with no recorded owner is still processed; only notes owned by a different
            // user are skipped.
            if (syncState.ownerUserId != null && syncState.ownerUserId != userId) return@forEach

            // Only notes that still point at local audio files need their references hydrated.
            val hasLocalAudioReferences =
                parseNoteBlocks(note.content).filterIsInstance<VoiceBlock>().any { block ->
                    block.localFilePath.trim().isNotEmpty() &&
                        !block.localFilePath.trim().startsWith("supabase-note-audio:")
                }
            if (!hasLocalAudioReferences) return@forEach

            val hydratedContent = hydrateNoteContentWithRemoteAudio(note.content, remoteNoteId)
            if (hydratedContent == note.content) return@forEach

            queries.updateNote(
                title = note.title,
                content = hydratedContent,
                date_modified = note.dateModified,
                image_uri = note.imageUri,
                is_favorite = note.isFavorite,
                is_archived = note.isArchived,
                is_pinned = note.isPinned,
                color = note.color,
                background_pattern = note.backgroundPattern,
                id = note.id
            )
        }
    }

    private suspend fun applyRemoteGroup(remoteGroup: RemoteGroupRecord) {
        val existingState = queries.getGroupSyncStateByRemoteId(remoteGroup.id).executeAsOneOrNull()
        val remoteChangedAt = remoteGroup.clientUpdatedAt.toEpochMillis()

        // A newer local change wins outright: nothing is written, stamped or cleared, so the local
        // edit stays pending.
        if (existingState != null && hasNewerLocalChange(existingState, remoteChangedAt)) {
            return
        }

        val localId = existingState?.localGroupId ?: insertOrAttachLocalGroup(remoteGroup)

        // A remote deletion also stamps the state and drops any queued local operations for the
        // group.
        if (remoteGroup.deletedAt != null) {
            queries.deleteGroup(localId)
            stampGroupDeleted(localId, remoteGroup)
            clearEntityPendingOperations("group", groupEntityKey(localId))
            return
        }

        val localGroup = queries.getGroupById(localId).executeAsOneOrNull()
        // Sync state can outlive the local row; it is recreated under the same id so the stored
        // mapping stays valid.
        if (localGroup == null) {
            queries.insertGroupWithId(localId, remoteGroup.name, remoteGroup.color, remoteGroup.iconName)
        } else {
            queries.updateGroup(remoteGroup.name, remoteGroup.color, remoteGroup.iconName, localId)
        }

        stampGroupSynced(localId, remoteGroup)
        clearEntityPendingOperations("group", groupEntityKey(localId))
    }

}
