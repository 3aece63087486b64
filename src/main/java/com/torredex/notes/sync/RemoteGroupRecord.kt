/*
 * Carries one group row for kotlinx.serialization, mapping snake_case keys onto properties.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * iconName and deletedAt default to null, so input lacking those keys still decodes.
 */
@Serializable
internal data class RemoteGroupRecord(
    val id: String,
    @SerialName("user_id") val userId: String,
    val name: String,
    val color: String,
    @SerialName("icon_name") val iconName: String? = null,
    @SerialName("client_updated_at") val clientUpdatedAt: String,
    @SerialName("deleted_at") val deletedAt: String? = null,
    val version: Long,
)
