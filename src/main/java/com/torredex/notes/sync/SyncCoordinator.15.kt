package com.torredex.notes.sync

import com.torredex.notes.database.GroupSyncState
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.NoteSyncState

class SyncCoordinator(
    private val queries: RalsaRaQueries,
) {
    private suspend fun applyRemoteMembership(
        remoteMembership: RemoteMembershipRecord,
        remoteNotes: Map<String, RemoteNoteRecord>,
        remoteGroups: Map<String, RemoteGroupRecord>,
        remoteNoteImagesByNoteId: Map<String, List<RemoteNoteImageRecord>>,
    ) {
        // If the note or group cannot be resolved locally or fetched, the membership is dropped
        // without any state change and is not retried here.
        val localNoteId = ensureLocalNoteForRemote(
            remoteId = remoteMembership.noteId,
            remoteNotes = remoteNotes,
            remoteNoteImagesByNoteId = remoteNoteImagesByNoteId,
        ) ?: return
        val localGroupId = ensureLocalGroupForRemote(
            remoteId = remoteMembership.groupId,
            remoteGroups = remoteGroups,
        ) ?: return
        val existing = queries.getGroupMembershipSyncState(localNoteId, localGroupId).executeAsOneOrNull()
        // Converted to epoch millis so it compares in the same unit as lastLocalChangeAt.
        val remoteChangedAt = remoteMembership.clientUpdatedAt.toEpochMillis()

        // A newer local change that is not yet synced wins over the remote record.
        if (existing != null && existing.lastLocalChangeAt > remoteChangedAt && existing.syncStatus != "synced") {
            return
        }

        if (remoteMembership.deletedAt != null) {
            // The membership row is removed, but its sync state stays as a "deleted" tombstone
            // carrying remoteDeletedAt.
            queries.removeGroupFromNote(localNoteId, localGroupId)
            stampMembershipDeleted(localNoteId, localGroupId, remoteMembership)
        } else {
            queries.addGroupToNote(localNoteId, localGroupId)
            stampMembershipSynced(localNoteId, localGroupId, remoteMembership)
        }
        // This runs in both branches, so any queued local operation for this note/group pair is
        // discarded once the remote record is applied. The key uses local ids, not remote ones.
        clearEntityPendingOperations(
            entityType = "membership",
            entityKey = membershipEntityKey(localNoteId, localGroupId),
        )
    }

    private suspend fun ensureLocalNoteForRemote(
        remoteId: String,
        remoteNotes: Map<String, RemoteNoteRecord>,
        remoteNoteImagesByNoteId: Map<String, List<RemoteNoteImageRecord>>,
    ): Long? {
        // An existing remote-to-local mapping wins, so no remote fetch or reapply happens for
        // notes already known locally.
        queries.getNoteSyncStateByRemoteId(remoteId).executeAsOneOrNull()?.localNoteId?.let { return it }

        // Lookup order is the batch map, then a single fetch, then giving up with null.
        val remoteNote = remoteNotes[remoteId] ?: fetchRemoteNote(remoteId) ?: return null
        applyRemoteNote(
            remoteNote = remoteNote,
            remoteNoteImages = remoteNoteImagesByNoteId[remoteNote.id],
        )
        // This is re-read after applying, so it is still null when applying the note recorded no
        // sync state for this remote id.
        return queries.getNoteSyncStateByRemoteId(remoteId).executeAsOneOrNull()?.localNoteId
    }

    private suspend fun ensureLocalGroupForRemote(
        remoteId: String,
        remoteGroups: Map<String, RemoteGroupRecord>,
    ): Long? {
        queries.getGroupSyncStateByRemoteId(remoteId).executeAsOneOrNull()?.localGroupId?.let { return it }

        val remoteGroup = remoteGroups[remoteId] ?: fetchRemoteGroup(remoteId) ?: return null
        applyRemoteGroup(remoteGroup)
        return queries.getGroupSyncStateByRemoteId(remoteId).executeAsOneOrNull()?.localGroupId
    }

    /**
     * The comparison is strict, so on equal timestamps the remote record applies. Any status other
     * than "synced" counts as unsynced.
     */
    private fun hasNewerLocalChange(state: NoteSyncState, remoteChangedAt: Long): Boolean {
        return state.lastLocalChangeAt > remoteChangedAt && state.syncStatus != "synced"
    }

    private fun hasNewerLocalChange(state: GroupSyncState, remoteChangedAt: Long): Boolean {
        return state.lastLocalChangeAt > remoteChangedAt && state.syncStatus != "synced"
    }

    /**
     * Links a local note to its remote id while keeping its existing sync status and timestamps.
     * Only when no row exists do these fall back to "pending" and the remote change time.
     */
    private fun attachPendingNoteRemoteIdentity(
        localNoteId: Long,
        remoteNote: RemoteNoteRecord,
    ) {
        val existing = queries.getNoteSyncState(localNoteId).executeAsOneOrNull()
        queries.upsertNoteSyncState(
            localNoteId = localNoteId,
            remoteNoteId = remoteNote.id,
            ownerUserId = remoteNote.userId,
            serverVersion = remoteNote.version,
            lastSyncedAt = existing?.lastSyncedAt,
            lastLocalChangeAt = existing?.lastLocalChangeAt ?: remoteNote.clientUpdatedAt.toEpochMillis(),
            syncStatus = existing?.syncStatus ?: "pending",
            remoteDeletedAt = null,
        )
    }

    /**
     * Setting lastLocalChangeAt to the remote change time means a later remote record is never
     * blocked by this one.
     */
    private fun stampNoteSynced(
        localNoteId: Long,
        remoteNote: RemoteNoteRecord,
    ) {
        queries.upsertNoteSyncState(
            localNoteId = localNoteId,
            remoteNoteId = remoteNote.id,
            ownerUserId = remoteNote.userId,
            serverVersion = remoteNote.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteNote.clientUpdatedAt.toEpochMillis(),
            syncStatus = "synced",
            remoteDeletedAt = null,
        )
    }

    /**
     * The note's deletion time is recorded as remoteDeletedAt. For a record without deletedAt it
     * is null.
     */
    private fun stampNoteDeleted(
        localNoteId: Long,
        remoteNote: RemoteNoteRecord,
    ) {
        queries.upsertNoteSyncState(
            localNoteId = localNoteId,
            remoteNoteId = remoteNote.id,
            ownerUserId = remoteNote.userId,
            serverVersion = remoteNote.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteNote.clientUpdatedAt.toEpochMillis(),
            syncStatus = "deleted",
            remoteDeletedAt = remoteNote.deletedAt?.toEpochMillis(),
        )
    }

    private fun stampGroupSynced(
        localGroupId: Long,
        remoteGroup: RemoteGroupRecord,
    ) {
        queries.upsertGroupSyncState(
            localGroupId = localGroupId,
            remoteGroupId = remoteGroup.id,
            ownerUserId = remoteGroup.userId,
            serverVersion = remoteGroup.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteGroup.clientUpdatedAt.toEpochMillis(),
            syncStatus = "synced",
            remoteDeletedAt = null,
        )
    }

    private fun stampGroupDeleted(
        localGroupId: Long,
        remoteGroup: RemoteGroupRecord,
    ) {
        queries.upsertGroupSyncState(
            localGroupId = localGroupId,
            remoteGroupId = remoteGroup.id,
            ownerUserId = remoteGroup.userId,
            serverVersion = remoteGroup.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteGroup.clientUpdatedAt.toEpochMillis(),
            syncStatus = "deleted",
            remoteDeletedAt = remoteGroup.deletedAt?.toEpochMillis(),
        )
    }

    private fun stampMembershipSynced(
        localNoteId: Long,
        localGroupId: Long,
        remoteMembership: RemoteMembershipRecord,
    ) {
        queries.upsertGroupMembershipSyncState(
            localNoteId = localNoteId,
            localGroupId = localGroupId,
            remoteMembershipId = remoteMembership.id,
            ownerUserId = remoteMembership.userId,
            serverVersion = remoteMembership.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteMembership.clientUpdatedAt.toEpochMillis(),
            syncStatus = "synced",
            remoteDeletedAt = null,
        )
    }

    private fun stampMembershipDeleted(
        localNoteId: Long,
        localGroupId: Long,
        remoteMembership: RemoteMembershipRecord,
    ) {
        queries.upsertGroupMembershipSyncState(
            localNoteId = localNoteId,
            localGroupId = localGroupId,
            remoteMembershipId = remoteMembership.id,
            ownerUserId = remoteMembership.userId,
            serverVersion = remoteMembership.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteMembership.clientUpdatedAt.toEpochMillis(),
            syncStatus = "deleted",
            remoteDeletedAt = remoteMembership.deletedAt?.toEpochMillis(),
        )
    }

    private fun clearEntityPendingOperations(
        entityType: String,
        entityKey: String,
    ) {
        queries.deletePendingSyncOperationsForEntity(
            entityType = entityType,
            entityKey = entityKey,
        )
    }
}
