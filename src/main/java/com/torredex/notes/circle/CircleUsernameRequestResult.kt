package com.torredex.notes.circle

import kotlinx.serialization.Serializable

/**
 * Answer of send_circle_friend_request_by_username. Only state is required; any other absent key
 * decodes as null.
 */
@Serializable
data class CircleUsernameRequestResult(
    val state: String,
    val requestId: String? = null,
    val friendId: String? = null,
    val displayName: String? = null,
    val username: String? = null,
)
