/*
 * Serializable argument set for a delete request; each property goes to a JSON key with a p_
 * prefix.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both timestamps are plain Strings, and the row is named by id plus userId.
 */
@Serializable
internal data class RemoteDeleteRpcRequest(
    @SerialName("p_id")
    val id: String,
    @SerialName("p_user_id")
    val userId: String,
    @SerialName("p_deleted_at")
    val deletedAt: String,
    @SerialName("p_client_updated_at")
    val clientUpdatedAt: String,
    @SerialName("p_last_modified_by_device_id")
    val lastModifiedByDeviceId: String,
)
