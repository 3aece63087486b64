/*
 * Serializable friend request record; username and avatarUrl may be absent, and status falls back
 * to pending when omitted.
 */
package com.torredex.notes.circle

import kotlinx.serialization.Serializable

@Serializable
data class CircleFriendRequest(
    val requestId: String,
    val senderId: String,
    val displayName: String,
    val username: String? = null,
    private val avatarUrl: String? = null,
    val status: String = "pending",
    val createdAt: String,
)
