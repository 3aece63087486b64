package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A local group as it is sent to save_remote_note_group; only iconName and deletedAt may be
 * missing on decode.
 */
@Serializable
internal data class RemoteGroupMutation(
    val id: String,
    @SerialName("user_id") val userId: String,
    val name: String,
    val color: String,
    @SerialName("icon_name") val iconName: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("client_updated_at") val clientUpdatedAt: String,
    @SerialName("deleted_at") val deletedAt: String? = null,
    @SerialName("last_modified_by_device_id") val lastModifiedByDeviceId: String,
)
