/*
 * Mirrors one PendingSyncOperation table row; each nullable property matches a column allowing
 * NULL.
 */
package com.torredex.notes.database

data class PendingSyncOperation(
    val id: Long,
    val entityType: String,
    val entityKey: String,
    val operationType: String,
    val payload: String?,
    val createdAt: Long,
    val attempts: Long,
    val lastAttemptAt: Long?,
    val errorMessage: String?,
)
