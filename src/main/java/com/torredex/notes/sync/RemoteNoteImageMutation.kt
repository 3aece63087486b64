/*
 * Describes an image tied to one block of a remote note as a serializable value, with identifiers,
 * paths and timestamps kept as plain strings.
 */
package com.torredex.notes.sync

import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be missing from decoded input, but a missing id, userId,
 * remoteNoteId, blockId, storageObjectPath, clientUpdatedAt or lastModifiedByDeviceId makes
 * decoding fail.
 */
@Serializable
data class RemoteNoteImageMutation(
    val id: String,
    val userId: String,
    val remoteNoteId: String,
    val blockId: String,
    val storageObjectPath: String,
    val localPath: String? = null,
    val serverImageUrl: String? = null,
    val mimeType: String? = null,
    val contentHash: String? = null,
    val clientUpdatedAt: String,
    val deletedAt: String? = null,
    val lastModifiedByDeviceId: String,
)
