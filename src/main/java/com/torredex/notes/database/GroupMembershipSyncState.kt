/*
 * Holds sync bookkeeping for one note-to-group link, where remoteId, ownerUserId, lastSyncedAt and
 * deletedAt may be null.
 */
package com.torredex.notes.database

data class GroupMembershipSyncState(
	val noteId: Long,
	val groupId: Long,
	val remoteId: String?,
	val ownerUserId: String?,
	val lastSyncedVersion: Long,
	val lastSyncedAt: Long?,
	val lastLocalChangeAt: Long,
	val syncStatus: String,
	val deletedAt: Long?,
)
