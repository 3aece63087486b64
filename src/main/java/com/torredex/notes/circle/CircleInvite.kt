/*
 * Serializable circle invite record; expiry and username may be absent.
 */
package com.torredex.notes.circle

import kotlinx.serialization.Serializable

@Serializable
data class CircleInvite(
    val inviteId: String,
    val token: String,
    val expiresAt: String? = null,
    val username: String? = null,
) {
    /**
     * Built from token on each read; lacking a backing field, it is not serialized.
     */
    val url: String
        get() = "https://notes.example/circle/invite/$token"
}
