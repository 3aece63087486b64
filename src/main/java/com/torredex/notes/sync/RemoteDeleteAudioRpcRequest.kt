/*
 * Carries five string values, one per property, and serializes them as a flat object whose keys
 * are the p_-prefixed names given by @SerialName.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The properties are private, so only the generated serializer reads them. Timestamps stay plain
 * strings with no format check.
 */
@Serializable
internal data class RemoteDeleteAudioRpcRequest(
    @SerialName("p_id")
    private val id: String,
    @SerialName("p_user_id")
    private val userId: String,
    @SerialName("p_deleted_at")
    private val deletedAt: String,
    @SerialName("p_client_updated_at")
    private val clientUpdatedAt: String,
    @SerialName("p_last_modified_by_device_id")
    private val lastModifiedByDeviceId: String
)
