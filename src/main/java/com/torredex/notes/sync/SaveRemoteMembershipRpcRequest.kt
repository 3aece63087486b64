/*
 * Carries one membership record as a serializable payload whose JSON keys come from the SerialName
 * annotations rather than the Kotlin property names.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only deletedAt can be left out when constructing this; it then defaults to null.
 */
@Serializable
internal data class SaveRemoteMembershipRpcRequest(
    @SerialName("p_id") val id: String,
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_note_id") val noteId: String,
    @SerialName("p_group_id") val groupId: String,
    @SerialName("p_client_updated_at") val clientUpdatedAt: String,
    @SerialName("p_deleted_at") val deletedAt: String? = null,
    @SerialName("p_last_modified_by_device_id") val lastModifiedByDeviceId: String,
)
