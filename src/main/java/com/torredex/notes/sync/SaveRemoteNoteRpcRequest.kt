/*
 * Describes the argument object for a remote note-save procedure, with each property serialized
 * under a p_-prefixed parameter name. Timestamps are sent as strings. imagePath, color,
 * backgroundPattern and deletedAt default to null, so callers may leave them out, while the three
 * boolean flags must always be given.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SaveRemoteNoteRpcRequest(
    @SerialName("p_id") val id: String,
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_title") val title: String,
    @SerialName("p_content") val content: String,
    @SerialName("p_image_path") val imagePath: String? = null,
    @SerialName("p_is_favorite") val isFavorite: Boolean,
    @SerialName("p_is_archived") val isArchived: Boolean,
    @SerialName("p_is_pinned") val isPinned: Boolean,
    @SerialName("p_color") val color: String? = null,
    @SerialName("p_background_pattern") val backgroundPattern: String? = null,
    @SerialName("p_created_at") val createdAt: String,
    @SerialName("p_client_updated_at") val clientUpdatedAt: String,
    @SerialName("p_deleted_at") val deletedAt: String? = null,
    @SerialName("p_last_modified_by_device_id") val lastModifiedByDeviceId: String,
)
