package com.torredex.notes.sync

import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.PendingSyncOperation

class SyncCoordinator(
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val queries: RalsaRaQueries
) {
    private companion object

    /**
     * Handles one pending membership operation keyed as "<prefix>:<noteId>:<groupId>".
     * Malformed keys and unknown operation types are dropped from the queue; memberships whose
     * note or group has no remote id yet are left pending. Failures are logged and recorded
     * as a failed attempt.
     */
    private suspend fun processMembershipOperation(
        operation: PendingSyncOperation,
        userId: String,
        deviceId: String
    ) {
        // The first part is never checked; a key such as "m:1:2:3" has four parts and is dropped.
        val parts = operation.entityKey.split(':')
        if (parts.size != 3) {
            localSyncStateRepository.removePendingOperation(operation.id)
            return
        }
        // Non-numeric ids such as "m:abc:2" are dropped for good rather than retried.
        val noteId = parts[1].toLongOrNull()
        val groupId = parts[2].toLongOrNull()
        if (noteId == null || groupId == null) {
            localSyncStateRepository.removePendingOperation(operation.id)
            return
        }
        // A missing sync-state row gives a null remote id, just like an unsynced one.
        val noteSyncState = queries.getNoteSyncState(noteId).executeAsOneOrNull()
        val groupSyncState = queries.getGroupSyncState(groupId).executeAsOneOrNull()
        val membershipSyncState = queries.getGroupMembershipSyncState(noteId, groupId).executeAsOneOrNull()
        val noteRemoteId = noteSyncState?.remoteId
        val groupRemoteId = groupSyncState?.remoteId
        // Without a remote id for both note and group, the operation stays queued and no failed
        // attempt is recorded, so it is retried once the parents have synced.
        if (noteRemoteId == null || groupRemoteId == null) {
            debugLog(
                "Skipping membership sync for key=${operation.entityKey}: noteRemoteId=$noteRemoteId, groupRemoteId=$groupRemoteId"
            )
            return
        }
        when (operation.operationType) {
            "upsert" -> {
                runCatching {
                    // A fresh UUID is used only when the membership has never been synced; the
                    // existing remote id (possibly null) is passed separately to
                    // saveRemoteMembership.
                    val remoteId = membershipSyncState?.remoteId ?: randomUuid()
                    val remoteRecord = saveRemoteMembership(
                        membershipSyncState?.remoteId,
                        RemoteMembershipMutation(
                            remoteId,
                            userId,
                            noteRemoteId,
                            groupRemoteId,
                            toIsoString(membershipSyncState?.lastLocalChangeAt ?: nowMillis()),
                            null,
                            deviceId
                        )
                    )
                    // The local state is stamped before the operation is removed, so if stamping
                    // throws, the operation stays queued as a failed attempt.
                    stampMembershipSynced(noteId, groupId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }.onFailure { error ->
                    logOperationFailure(operation, error)
                    localSyncStateRepository.markOperationAttemptFailed(operation.id, nowMillis(), error.message)
                }
            }
            "delete" -> {
                val remoteId = membershipSyncState?.remoteId
                if (remoteId == null) {
                    // Never reached the remote side, so there is nothing to delete there.
                    localSyncStateRepository.removePendingOperation(operation.id)
                    return
                }
                runCatching {
                    val remoteRecord = deleteRemoteMembership(
                        remoteId,
                        userId,
                        toIsoString(nowMillis()),
                        toIsoString(membershipSyncState?.deletedAt ?: nowMillis()),
                        deviceId
                    )
                    stampMembershipDeleted(noteId, groupId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }.onFailure { error ->
                    logOperationFailure(operation, error)
                    localSyncStateRepository.markOperationAttemptFailed(operation.id, nowMillis(), error.message)
                }
            }
            else -> localSyncStateRepository.removePendingOperation(operation.id)
        }
    }
}
