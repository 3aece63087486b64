/*
 * Holds one group's fields for a remote call, and @SerialName maps each property to a p_-prefixed
 * parameter name.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * iconName and deletedAt default to null; whether these defaults are encoded depends on the
 * encoder's encodeDefaults setting.
 */
@Serializable
internal data class SaveRemoteGroupRpcRequest(
    @SerialName("p_id") val id: String,
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_name") val name: String,
    @SerialName("p_color") val color: String,
    @SerialName("p_icon_name") val iconName: String? = null,
    @SerialName("p_created_at") val createdAt: String,
    @SerialName("p_client_updated_at") val clientUpdatedAt: String,
    @SerialName("p_deleted_at") val deletedAt: String? = null,
    @SerialName("p_last_modified_by_device_id") val lastModifiedByDeviceId: String,
)
