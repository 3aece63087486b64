package com.torredex.notes.sync

import app.cash.sqldelight.TransactionWithReturn
import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.PendingSyncOperation
import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Instant

class SyncCoordinator(
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val noteAudioRemoteDataSource: NoteAudioRemoteDataSource,
    private val queries: RalsaRaQueries
) {
    private companion object {
        val POLL_INTERVAL: Duration = 7_000L.milliseconds
    }

    private suspend fun deleteRemoteNoteAudioBlocks(
        remoteNoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String
    ) {
        val remoteAudioBlocks = noteAudioRemoteDataSource.fetchRemoteNoteAudio(remoteNoteId)
        // With no blocks there is nothing to delete, so the per-path lookups are skipped.
        if (remoteAudioBlocks.isEmpty()) {
            return
        }

        // Only storage objects that are referenced by this note alone may be deleted.
        val safeStoragePaths = remoteAudioBlocks
            .map { it.storageObjectPath }
            .distinct()
            .filter { storagePath ->
                val dependentBlocks = noteAudioRemoteDataSource.fetchRemoteNoteAudioByStorageObjectPath(storagePath)
                // A path is deleted only if its lookup finds at least one block and every block
                // found belongs to this note; an empty lookup keeps the object.
                dependentBlocks.isNotEmpty() && dependentBlocks.all { it.remoteNoteId == remoteNoteId }
            }

        // Storage objects go before the block records, so if this call throws, the records stay
        // and a later run can find the same paths again.
        noteAudioRemoteDataSource.deleteStorageObjects(safeStoragePaths)

        remoteAudioBlocks.forEach { remoteAudioBlock ->
            noteAudioRemoteDataSource.deleteRemoteNoteAudio(
                id = remoteAudioBlock.id,
                userId = userId,
                deletedAt = deletedAt,
                clientUpdatedAt = clientUpdatedAt,
                deviceId = deviceId
            )
        }
    }

    private suspend fun getOrCreateDeviceId(): String {
        // A blank stored id counts as missing, so a new id is generated and saved under the same
        // key.
        return localSyncStateRepository.getCursor("sync.device_id")
            ?.takeIf { it.isNotBlank() }
            ?: "android-${randomUuid()}".also { deviceId ->
                localSyncStateRepository.upsertCursor(
                    key = "sync.device_id",
                    value = deviceId,
                    now = nowMillis()
                )
            }
    }

    /**
     * Notes rank 0, groups 1, memberships 2, and any other type 3.
     */
    private fun entityPriority(entityType: String): Int {
        return when (entityType) {
            "note" -> 0
            "group" -> 1
            "membership" -> 2
            else -> 3
        }
    }

    private fun noteEntityKey(localId: Long) = "note:$localId"

    private fun groupEntityKey(localId: Long) = "group:$localId"

    private fun membershipEntityKey(noteId: Long, groupId: Long) = "membership:$noteId:$groupId"

    private fun logOperationFailure(operation: PendingSyncOperation, throwable: Throwable) {
        debugLog(
            "Sync operation failed: id=${operation.id}, type=${operation.entityType}, key=${operation.entityKey}, " +
                "op=${operation.operationType}, message=${throwable.message}"
        )
    }

    private fun debugLog(message: String) {
        println("RalsaRaSync: $message")
    }

    /**
     * Instant.parse throws on a string that is not valid ISO-8601.
     */
    private fun String.toEpochMillis(): Long {
        return Instant.parse(this).toEpochMilliseconds()
    }

    private fun Long.toIsoString(): String {
        return Instant.fromEpochMilliseconds(this).toString()
    }

    private fun Boolean.toLongFlag(): Long = if (this) 1L else 0L

    private fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()

    private fun randomUuid(): String {
        val bytes = Random.nextBytes(16)
        // Version 4 and RFC 4122 variant bits.
        bytes[6] = ((bytes[6].toInt() and 0x0F) or 0x40).toByte()
        bytes[8] = ((bytes[8].toInt() and 0x3F) or 0x80).toByte()
        // toUByte keeps each byte as two hex digits, e.g. -1 gives "ff" rather than "-1".
        val hex = bytes.joinToString(separator = "") { byte ->
            byte.toUByte().toString(16).padStart(2, '0')
        }

        // 16 bytes give 32 hex digits, split 8-4-4-4-12 with four dashes into 36 characters.
        return buildString(36) {
            append(hex.substring(0, 8))
            append('-')
            append(hex.substring(8, 12))
            append('-')
            append(hex.substring(12, 16))
            append('-')
            append(hex.substring(16, 20))
            append('-')
            append(hex.substring(20, 32))
        }
    }

    private fun insertLocalNoteInTransaction(
        remoteNote: RemoteNoteRecord,
        transaction: TransactionWithReturn<*>
    ): Long {
        // Remote ISO-8601 timestamps become epoch millis, and the local updatedAt comes from
        // clientUpdatedAt.
        queries.insertNote(
            title = remoteNote.title,
            content = remoteNote.content,
            createdAt = remoteNote.createdAt.toEpochMillis(),
            updatedAt = remoteNote.clientUpdatedAt.toEpochMillis(),
            backgroundImagePath = remoteNote.imagePath,
            isFavorite = remoteNote.isFavorite.toLongFlag(),
            isArchived = remoteNote.isArchived.toLongFlag(),
            isPinned = remoteNote.isPinned.toLongFlag(),
            color = remoteNote.color,
            backgroundPattern = remoteNote.backgroundPattern
        )
        // The id is read straight after the insert and inside the same transaction, so it refers
        // to the row just added.
        return queries.lastInsertId().executeAsOne()
    }

    private fun insertOrAttachLocalGroupInTransaction(
        remoteGroup: RemoteGroupRecord,
        transaction: TransactionWithReturn<*>
    ): Long {
        queries.insertGroup(
            name = remoteGroup.name,
            color = remoteGroup.color,
            iconName = remoteGroup.iconName
        )
        return queries.lastInsertId().executeAsOne()
    }

}
