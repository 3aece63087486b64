package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A local note as it is sent to save_remote_note; only deletedAt may be missing on decode.
 */
@Serializable
internal data class RemoteNoteMutation(
    val id: String,
    @SerialName("user_id") val userId: String,
    val title: String,
    val content: String,
    @SerialName("image_path") val imagePath: String? = null,
    @SerialName("is_favorite") val isFavorite: Boolean,
    @SerialName("is_archived") val isArchived: Boolean,
    @SerialName("is_pinned") val isPinned: Boolean,
    val color: String? = null,
    @SerialName("background_pattern") val backgroundPattern: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("client_updated_at") val clientUpdatedAt: String,
    @SerialName("deleted_at") val deletedAt: String? = null,
    @SerialName("last_modified_by_device_id") val lastModifiedByDeviceId: String,
)
