package com.torredex.notes.sync

import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.PendingSyncOperation

class SyncCoordinator(
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val queries: RalsaRaQueries,
) 
 {

    /**
     * Pushes a pending note upsert or delete to the remote store.
     * Failures are logged and recorded as a failed attempt on the operation.
     */
    private suspend fun processNoteOperation(
        operation: PendingSyncOperation,
        userId: String,
        deviceId: String,
    ) {
        // Without a ':' the whole key is parsed, so "42" and "note:42" both give 42. A key with no
        // numeric id is dropped and never retried.
        val localNoteId = operation.entityKey.substringAfter(':').toLongOrNull() ?: run {
            localSyncStateRepository.removePendingOperation(operation.id)
            return
        }
        val syncState = queries.getNoteSyncState(localNoteId).executeAsOneOrNull()

        when (operation.operationType) {
            "upsert" -> {
                val note = queries.getNoteById(localNoteId).executeAsOneOrNull()
                // The note was removed locally after the upsert was queued.
                if (note == null) {
                    localSyncStateRepository.removePendingOperation(operation.id)
                    return
                }
                runCatching {
                    // Reuses the stored remote id. While none is stored, each attempt generates a
                    // new UUID, and the stored id (possibly null) is passed to saveRemoteNote
                    // separately.
                    val remoteId = syncState?.remoteId ?: randomUuid()
                    val remoteRecord = saveRemoteNote(
                        syncState?.remoteId,
                        RemoteNoteMutation(
                            remoteId = remoteId,
                            userId = userId,
                            title = note.title,
                            content = note.content,
                            imageUri = note.imageUri,
                            isFavorite = note.isFavorite != 0L,
                            isArchived = note.isArchived != 0L,
                            isPinned = note.isPinned != 0L,
                            color = note.color,
                            backgroundPattern = note.backgroundPattern,
                            createdAt = note.dateCreated.toIsoString(),
                            updatedAt = note.dateModified.toIsoString(),
                            deletedAt = null,
                            lastDeviceId = deviceId,
                        ),
                    )
                    // Must run before the media syncs and stamping, which use remoteRecord.id.
                    attachPendingNoteRemoteIdentity(localNoteId, remoteRecord)
                    syncMissingNoteImages(localNoteId, note, remoteRecord.id, userId, deviceId)
                    syncMissingNoteVoiceBlocks(localNoteId, note, remoteRecord.id, userId, deviceId)
                    stampNoteSynced(localNoteId, remoteRecord)
                    // Reached only when every step above succeeded. Any exception skips it, so the
                    // operation stays queued and is retried in full.
                    localSyncStateRepository.removePendingOperation(operation.id)
                }
                    .onFailure { error ->
                        logOperationFailure(operation, error)
                        localSyncStateRepository.markOperationAttemptFailed(
                            operation.id,
                            nowMillis(),
                            error.message,
                        )
                    }
            }
            "delete" -> {
                // A note that never got a remote id has nothing to delete remotely.
                val remoteId = syncState?.remoteId ?: run {
                    localSyncStateRepository.removePendingOperation(operation.id)
                    return
                }
                runCatching {
                    val deletedAt = nowMillis().toIsoString()
                    // Prefers the local deletion time from the sync state. deletedAt itself is
                    // always the current time.
                    val clientUpdatedAt = (syncState.deletedAt ?: nowMillis()).toIsoString()
                    // Media goes before the note record. If it fails, deleteRemoteNote is never
                    // called for this attempt.
                    deleteRemoteNoteImages(remoteId, userId, deletedAt, clientUpdatedAt, deviceId)
                    deleteRemoteNoteAudioBlocks(remoteId, userId, deletedAt, clientUpdatedAt, deviceId)
                    val remoteRecord = deleteRemoteNote(
                        remoteId = remoteId,
                        userId = userId,
                        deletedAt = deletedAt,
                        clientUpdatedAt = clientUpdatedAt,
                        deviceId = deviceId,
                    )
                    stampNoteDeleted(localNoteId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }
                    .onFailure { error ->
                        logOperationFailure(operation, error)
                        localSyncStateRepository.markOperationAttemptFailed(
                            operation.id,
                            nowMillis(),
                            error.message,
                        )
                    }
            }
            // Unknown operation types are dropped from the queue.
            else -> localSyncStateRepository.removePendingOperation(operation.id)
        }
    }

}
