/*
 * Holds sync bookkeeping for one local note, where remoteId, ownerUserId, lastSyncedAt and
 * deletedAt may be null.
 */
package com.torredex.notes.database

data class NoteSyncState(
	val localNoteId: Long,
	val remoteId: String?,
	val ownerUserId: String?,
	val lastSyncedVersion: Long,
	val lastSyncedAt: Long?,
	val lastLocalChangeAt: Long,
	val syncStatus: String,
	val deletedAt: Long?,
)
