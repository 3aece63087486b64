/*
 * Holds sync bookkeeping for one local group, where remoteId, ownerUserId, lastSyncedAt and
 * deletedAt may be null.
 */
package com.torredex.notes.database

data class GroupSyncState(
	val localGroupId: Long,
	val remoteId: String?,
	val ownerUserId: String?,
	val lastSyncedVersion: Long,
	val lastSyncedAt: Long?,
	val lastLocalChangeAt: Long,
	val syncStatus: String,
	val deletedAt: Long?,
)
