package com.torredex.notes.sync

import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.PendingSyncOperation

class SyncCoordinator(
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val queries: RalsaRaQueries,
) {

    // Pushes one queued group operation (upsert or delete) to the remote side. Operations whose
    // group can no longer be resolved are dropped; failures are logged and recorded on the operation.
    private suspend fun processGroupOperation(
        operation: PendingSyncOperation,
        userId: String,
        deviceId: String,
    ) {
        // The entity key carries the local group id after the first ':'.
        val localGroupId = operation.entityKey.substringAfter(':').toLongOrNull()
            ?: run {
                // A key without a numeric id after ':' can never resolve, so it is removed rather
                // than retried.
                localSyncStateRepository.removePendingOperation(operation.id)
                return
            }
        val syncState = queries.getGroupSyncState(localGroupId).executeAsOneOrNull()

        // Unknown operation types are dequeued without any remote call.
        when (operation.operationType) {
            "upsert" -> {
                val group = queries.getGroupById(localGroupId).executeAsOneOrNull()
                    ?: run {
                        localSyncStateRepository.removePendingOperation(operation.id)
                        return
                    }
                runCatching {
                    // A group that was never synced gets a fresh remote id, but saveRemoteGroup
                    // still receives the stored remote id, which is null in that case.
                    val remoteId = syncState?.remoteId ?: randomUuid()
                    val remoteRecord = saveRemoteGroup(
                        syncState?.remoteId,
                        RemoteGroupMutation(
                            remoteId,
                            userId,
                            group.name,
                            group.color,
                            group.iconName,
                            toIsoString(nowMillis()),
                            toIsoString(syncState?.lastLocalChangeAt ?: nowMillis()),
                            null,
                            deviceId,
                        ),
                    )
                    // The local stamp comes before dequeuing, so if stamping throws, the operation
                    // stays queued and is marked failed for another attempt.
                    stampGroupSynced(localGroupId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }.onFailure { error ->
                    logOperationFailure(operation, error)
                    // The operation stays queued, with the attempt time and error message
                    // recorded.
                    localSyncStateRepository.markOperationAttemptFailed(
                        operation.id,
                        nowMillis(),
                        error.message,
                    )
                }
            }
            "delete" -> {
                // Without a stored remote id the group never reached the remote side, so there is
                // nothing to delete and the operation is dropped.
                val remoteId = syncState?.remoteId
                    ?: run {
                        localSyncStateRepository.removePendingOperation(operation.id)
                        return
                    }
                runCatching {
                    val remoteRecord = deleteRemoteGroup(
                        remoteId,
                        userId,
                        toIsoString(nowMillis()),
                        toIsoString(syncState.deletedAt ?: nowMillis()),
                        deviceId,
                    )
                    stampGroupDeleted(localGroupId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }.onFailure { error ->
                    logOperationFailure(operation, error)
                    localSyncStateRepository.markOperationAttemptFailed(
                        operation.id,
                        nowMillis(),
                        error.message,
                    )
                }
            }
            else -> localSyncStateRepository.removePendingOperation(operation.id)
        }
    }
}
