/*
 * Carries one note and group membership change for kotlinx.serialization, with snake_case keys
 * mapped by SerialName.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only deletedAt is optional; every other key, lastModifiedByDeviceId included, must be present or
 * decoding fails.
 */
@Serializable
internal data class RemoteMembershipMutation(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("note_id") val noteId: String,
    @SerialName("group_id") val groupId: String,
    @SerialName("client_updated_at") val clientUpdatedAt: String,
    @SerialName("deleted_at") val deletedAt: String? = null,
    @SerialName("last_modified_by_device_id") val lastModifiedByDeviceId: String,
)
