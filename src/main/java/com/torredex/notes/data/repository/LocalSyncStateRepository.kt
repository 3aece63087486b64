/*
 * Records local changes to notes, groups and note-group memberships as sync state rows plus a
 * queued pending operation, and keeps sync cursors and the last sync time as key-value metadata.
 * Each mark method reads the entity's current state row, rewrites it with the remote id, owner and
 * last-synced fields carried over and the new status and change time, replaces any queued
 * operation for that entity, then emits on a signal flow. All database work runs on
 * databaseDispatcher through withContext. A consumer collects pendingOperationSignal, reads the
 * queue with getPendingOperations and reports each outcome with markOperationAttemptFailed or
 * removePendingOperation.
 */
package com.torredex.notes.data.repository

import com.torredex.notes.data.databaseDispatcher
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.database.PendingSyncOperation
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext

/*
 * Local-only sync metadata: per-entity sync states, the pending operation queue and sync cursors.
 */
class LocalSyncStateRepository(
    private val database: RalsaRaDatabase
) {
    private val queries = database.ralsaRaQueries
    /**
     * With replay 0 a collector that subscribes late gets no earlier signals. One extra buffer
     * slot with DROP_OLDEST means three changes in a row before the collector resumes leave a
     * single buffered Unit, so signals coalesce into one wake-up.
     */
    private val _pendingOperationSignal =
        MutableSharedFlow<Unit>(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    /**
     * Read-only view of the signal, so only this repository can emit.
     */
    val pendingOperationSignal: SharedFlow<Unit> = _pendingOperationSignal.asSharedFlow()

    /**
     * Marks a note as pending upload; every field except status, change time and deletedAt comes
     * from the existing state row.
     */
    suspend fun markNoteUpsert(localNoteId: Long, changedAt: Long) {
        withContext(databaseDispatcher) {
            // Null when the note has no state row yet, in which case remoteId, ownerUserId and
            // lastSyncedAt are written as null and lastSyncedVersion as 0.
            val current = queries.getNoteSyncState(localNoteId).executeAsOneOrNull()
            // Setting deletedAt to null means an upsert after a local delete makes the
            // entity pending again.
            queries.upsertNoteSyncState(
                localNoteId = localNoteId,
                remoteId = current?.remoteId,
                ownerUserId = current?.ownerUserId,
                lastSyncedVersion = current?.lastSyncedVersion ?: 0L,
                lastSyncedAt = current?.lastSyncedAt,
                lastLocalChangeAt = changedAt,
                syncStatus = "pending",
                deletedAt = null
            )
            // For note 5 this queues an upsert under key "note:5", dropping whatever was queued
            // for that key before.
            replacePendingOperation(
                entityType = "note",
                entityKey = noteEntityKey(localNoteId),
                operationType = "upsert",
                createdAt = changedAt
            )
            // Emitted inside withContext after both writes, so a woken collector can already read
            // the new queue entry.
            signalPendingOperationChange()
        }
    }

    /**
     * Keeps the state row rather than deleting it, so remoteId and ownerUserId survive next to
     * status "deleted" and deletedAt.
     */
    suspend fun markNoteDeleted(localNoteId: Long, changedAt: Long) {
        withContext(databaseDispatcher) {
            val current = queries.getNoteSyncState(localNoteId).executeAsOneOrNull()
            queries.upsertNoteSyncState(
                localNoteId = localNoteId,
                remoteId = current?.remoteId,
                ownerUserId = current?.ownerUserId,
                lastSyncedVersion = current?.lastSyncedVersion ?: 0L,
                lastSyncedAt = current?.lastSyncedAt,
                lastLocalChangeAt = changedAt,
                syncStatus = "deleted",
                deletedAt = changedAt
            )
            // An upsert still queued for the same note is removed here, leaving only the delete.
            replacePendingOperation(
                entityType = "note",
                entityKey = noteEntityKey(localNoteId),
                operationType = "delete",
                createdAt = changedAt
            )
            signalPendingOperationChange()
        }
    }

    /**
     * Same flow as markNoteUpsert, but against the group sync state and the "group:<id>" key.
     */
    suspend fun markGroupUpsert(localGroupId: Long, changedAt: Long) {
        withContext(databaseDispatcher) {
            val current = queries.getGroupSyncState(localGroupId).executeAsOneOrNull()
            queries.upsertGroupSyncState(
                localGroupId = localGroupId,
                remoteId = current?.remoteId,
                ownerUserId = current?.ownerUserId,
                lastSyncedVersion = current?.lastSyncedVersion ?: 0L,
                lastSyncedAt = current?.lastSyncedAt,
                lastLocalChangeAt = changedAt,
                syncStatus = "pending",
                deletedAt = null
            )
            replacePendingOperation(
                entityType = "group",
                entityKey = groupEntityKey(localGroupId),
                operationType = "upsert",
                createdAt = changedAt
            )
            signalPendingOperationChange()
        }
    }

    /**
     * Same flow as markNoteDeleted for groups.
     */
    suspend fun markGroupDeleted(localGroupId: Long, changedAt: Long) {
        withContext(databaseDispatcher) {
            val current = queries.getGroupSyncState(localGroupId).executeAsOneOrNull()
            queries.upsertGroupSyncState(
                localGroupId = localGroupId,
                remoteId = current?.remoteId,
                ownerUserId = current?.ownerUserId,
                lastSyncedVersion = current?.lastSyncedVersion ?: 0L,
                lastSyncedAt = current?.lastSyncedAt,
                lastLocalChangeAt = changedAt,
                syncStatus = "deleted",
                deletedAt = changedAt
            )
            replacePendingOperation(
                entityType = "group",
                entityKey = groupEntityKey(localGroupId),
                operationType = "delete",
                createdAt = changedAt
            )
            signalPendingOperationChange()
        }
    }

    /**
     * A membership is identified by the note and group pair; note 3 in group 7 becomes key
     * "membership:3:7".
     */
    suspend fun markMembershipUpsert(noteId: Long, groupId: Long, changedAt: Long) {
        withContext(databaseDispatcher) {
            val current = queries.getGroupMembershipSyncState(noteId, groupId).executeAsOneOrNull()
            queries.upsertGroupMembershipSyncState(
                noteId = noteId,
                groupId = groupId,
                remoteId = current?.remoteId,
                ownerUserId = current?.ownerUserId,
                lastSyncedVersion = current?.lastSyncedVersion ?: 0L,
                lastSyncedAt = current?.lastSyncedAt,
                lastLocalChangeAt = changedAt,
                syncStatus = "pending",
                deletedAt = null
            )
            replacePendingOperation(
                entityType = "membership",
                entityKey = membershipEntityKey(noteId, groupId),
                operationType = "upsert",
                createdAt = changedAt
            )
            signalPendingOperationChange()
        }
    }

    /**
     * Same flow as markNoteDeleted for the note-group pair.
     */
    suspend fun markMembershipDeleted(noteId: Long, groupId: Long, changedAt: Long) {
        withContext(databaseDispatcher) {
            val current = queries.getGroupMembershipSyncState(noteId, groupId).executeAsOneOrNull()
            queries.upsertGroupMembershipSyncState(
                noteId = noteId,
                groupId = groupId,
                remoteId = current?.remoteId,
                ownerUserId = current?.ownerUserId,
                lastSyncedVersion = current?.lastSyncedVersion ?: 0L,
                lastSyncedAt = current?.lastSyncedAt,
                lastLocalChangeAt = changedAt,
                syncStatus = "deleted",
                deletedAt = changedAt
            )
            replacePendingOperation(
                entityType = "membership",
                entityKey = membershipEntityKey(noteId, groupId),
                operationType = "delete",
                createdAt = changedAt
            )
            signalPendingOperationChange()
        }
    }

    /**
     * Returns the queue in whatever order getPendingSyncOperations selects; each entity has at
     * most one entry because of replacePendingOperation.
     */
    suspend fun getPendingOperations(): List<PendingSyncOperation> = withContext(databaseDispatcher) {
        queries.getPendingSyncOperations().executeAsList()
    }

    /**
     * Leaves the operation queued and records the attempt time and error, which may be null,
     * through incrementPendingSyncOperationAttempts.
     */
    suspend fun markOperationAttemptFailed(
        operationId: Long,
        attemptedAt: Long,
        errorMessage: String?
    ) = withContext(databaseDispatcher) {
        queries.incrementPendingSyncOperationAttempts(
            lastAttemptAt = attemptedAt,
            errorMessage = errorMessage,
            id = operationId
        )
        // Signals even though the queue still holds the same entries.
        signalPendingOperationChange()
    }

    /**
     * Removes one queued operation by id; a later mark call for the same entity enqueues a fresh
     * one with a new id.
     */
    suspend fun removePendingOperation(operationId: Long) = withContext(databaseDispatcher) {
        queries.deletePendingSyncOperation(operationId)
        signalPendingOperationChange()
    }

    /**
     * Cursors share the sync metadata table with the last sync time and do not touch the queue, so
     * no signal is emitted.
     */
    suspend fun upsertCursor(
        key: String,
        value: String,
        updatedAt: Long
    ) = withContext(databaseDispatcher) {
        queries.upsertSyncMetadata(
            key = key,
            value_ = value,
            updatedAt = updatedAt
        )
    }

    /**
     * Null when no row exists for the key.
     */
    suspend fun getCursor(key: String): String? = withContext(databaseDispatcher) {
        queries.getSyncMetadata(key).executeAsOneOrNull()?.value_
    }

    /**
     * Stored as a decimal string under the key "last_sync_time", so calling upsertCursor with that
     * key overwrites it.
     */
    suspend fun saveLastSyncTime(timestamp: Long) = withContext(databaseDispatcher) {
        queries.upsertSyncMetadata(
            key = "last_sync_time",
            value_ = timestamp.toString(),
            updatedAt = timestamp
        )
    }

    /**
     * toLongOrNull turns a missing or non-numeric value into null instead of throwing.
     */
    suspend fun getLastSyncTime(): Long? = withContext(databaseDispatcher) {
        queries.getSyncMetadata("last_sync_time").executeAsOneOrNull()?.value_?.toLongOrNull()
    }

    /*
     * Clears all user-owned local data together with the sync metadata in one transaction.
     */
    suspend fun clearAllUserData() = withContext(databaseDispatcher) {
        // If any delete throws, the transaction rolls back and the exception escapes before the
        // signal below.
        queries.transaction {
            queries.deleteAllNotes()
            queries.deleteAllGroups()
            queries.deleteAllGroupMappings()
            queries.deleteAllTasks()
            queries.deleteAllGoals()
            queries.deleteAllActivities()
            queries.deleteAllReminders()
            queries.clearAllNoteSyncStates()
            queries.clearAllGroupSyncStates()
            queries.clearAllGroupMembershipSyncStates()
            queries.clearPendingSyncOperations()
            queries.clearAllSyncMetadata()
        }
        // Emitted after the transaction commits, so collectors see an empty queue.
        signalPendingOperationChange()
    }

    // Keeps at most one queued operation per entity: the newest one replaces any earlier ones.
    private fun replacePendingOperation(
        entityType: String,
        entityKey: String,
        operationType: String,
        createdAt: Long,
        payload: String? = null
    ) {
        // Deleting before enqueuing means an upsert at time 10 followed by a delete at time 20
        // leaves one row: operation "delete", createdAt 20.
        queries.deletePendingSyncOperationsForEntity(entityType, entityKey)
        queries.enqueuePendingSyncOperation(
            entityType = entityType,
            entityKey = entityKey,
            operationType = operationType,
            payload = payload,
            createdAt = createdAt
        )
    }

    /**
     * Key format "note:<id>"; the type prefix keeps note 5 and group 5 on different keys.
     */
    private fun noteEntityKey(localNoteId: Long): String = "note:$localNoteId"

    private fun groupEntityKey(localGroupId: Long): String = "group:$localGroupId"

    private fun membershipEntityKey(noteId: Long, groupId: Long): String =
        "membership:$noteId:$groupId"

    /**
     * tryEmit does not suspend, and with a free-or-droppable buffer slot it does not fail, so
     * callers can use it inside withContext without waiting for collectors.
     */
    private fun signalPendingOperationChange() {
        _pendingOperationSignal.tryEmit(Unit)
    }
}
