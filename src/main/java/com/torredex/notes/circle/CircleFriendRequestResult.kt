/*
 * Serializable pair of a private state string and a friendId, both required.
 */
package com.torredex.notes.circle

import kotlinx.serialization.Serializable

@Serializable
data class CircleFriendRequestResult(
    private val state: String,
    val friendId: String,
)
