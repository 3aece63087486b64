/*
 * Serializable soft-delete payload; SerialName maps each property to a snake_case JSON key for
 * deletion time, client update time and the modifying device.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
private data class RemoteDeleteMutation(
    @SerialName("deleted_at")
    val deletedAt: String,
    @SerialName("client_updated_at")
    val clientUpdatedAt: String,
    @SerialName("last_modified_by_device_id")
    val lastModifiedByDeviceId: String,
)
