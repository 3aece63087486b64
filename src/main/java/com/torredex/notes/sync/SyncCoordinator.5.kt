package com.torredex.notes.sync

import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.database.PendingSyncOperation

class SyncCoordinator(
    private val localSyncStateRepository: LocalSyncStateRepository
) {
    // Pushes pending sync operations in priority order, dispatching each one by entity type.
    // Operations of an unknown entity type are dropped from the queue.
    private suspend fun pushPendingOperations(userId: String, deviceId: String) {
        val pendingOps = localSyncStateRepository.getPendingOperations()
        // An empty queue returns before any sorting or dispatch.
        if (pendingOps.isEmpty()) {
            debugLog("No pending operations for user=$userId")
            return
        }
        debugLog("Processing ${pendingOps.size} pending operations for user=$userId")
        // Ties in entity priority fall back to creation time, then id, so operations created at
        // the same instant are still handled in a fixed order on every run.
        pendingOps
            .sortedWith(
                compareBy<PendingSyncOperation> { entityPriority(it.entityType) }
                    .thenBy { it.createdAt }
                    .thenBy { it.id }
            )
            .forEach { op ->
                debugLog("Handling pending operation: id=${op.id}, type=${op.entityType}, key=${op.entityKey}, op=${op.operationType}")
            // Entity types match only as exact, case-sensitive strings; any other spelling falls
            // to the else branch and is removed.
            when (op.entityType) {
                "membership" -> {
                    processMembershipOperation(op, userId, deviceId)
                }
                "note" -> {
                    processNoteOperation(op, userId, deviceId)
                }
                "group" -> {
                    processGroupOperation(op, userId, deviceId)
                }
                else -> {
                    localSyncStateRepository.removePendingOperation(op.id)
                }
            }
        }
    }
}
