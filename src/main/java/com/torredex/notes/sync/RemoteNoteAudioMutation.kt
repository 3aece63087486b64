/*
 * Holds one serializable record of an audio block's sync state for a remote note: its storage
 * path, optional media details, timestamps and the device that last changed it.
 */
package com.torredex.notes.sync

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field without a default is missing, but the nullable fields default to null,
 * so input can leave them out.
 */
@Serializable
data class RemoteNoteAudioMutation(
    val id: String,
    val userId: String,
    val remoteNoteId: String,
    val blockId: String,
    val storageObjectPath: String,
    val localPath: String? = null,
    val serverAudioUrl: String? = null,
    val mimeType: String? = null,
    val contentHash: String? = null,
    val durationMs: Long? = null,
    val clientUpdatedAt: String,
    val deletedAt: String? = null,
    val lastModifiedByDeviceId: String
)
