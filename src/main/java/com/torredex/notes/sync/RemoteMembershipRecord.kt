/*
 * Holds one serializable record linking a user and a note to a group, with timestamps kept as
 * unparsed strings and a version number.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case keys; only deleted_at may be missing and then decodes as null,
 * while every other field is required.
 */
@Serializable
internal data class RemoteMembershipRecord(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("note_id") val noteId: String,
    @SerialName("group_id") val groupId: String,
    @SerialName("client_updated_at") val clientUpdatedAt: String,
    @SerialName("deleted_at") val deletedAt: String? = null,
    val version: Long,
)
