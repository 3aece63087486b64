/*
 * Describes one image attached to a note block as a serializable record, with
 * kotlinx.serialization mapping snake_case JSON keys onto the Kotlin properties.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so their keys may be missing when decoding; every other field
 * has no default and must be present. Timestamps stay raw strings, and id and version use their
 * property names as keys.
 */
@Serializable
data class RemoteNoteImageRecord(
    val id: String,
    @SerialName("user_id")
    val userId: String,
    @SerialName("remote_note_id")
    val remoteNoteId: String,
    @SerialName("block_id")
    val blockId: String,
    @SerialName("local_path")
    val localPath: String? = null,
    @SerialName("storage_object_path")
    val storageObjectPath: String,
    @SerialName("server_image_url")
    val serverImageUrl: String? = null,
    @SerialName("mime_type")
    val mimeType: String? = null,
    @SerialName("content_hash")
    val contentHash: String? = null,
    @SerialName("created_at")
    val createdAt: String,
    @SerialName("updated_at")
    val updatedAt: String,
    @SerialName("client_updated_at")
    val clientUpdatedAt: String,
    @SerialName("deleted_at")
    val deletedAt: String? = null,
    val version: Long,
    @SerialName("last_modified_by_device_id")
    val lastModifiedByDeviceId: String,
)
