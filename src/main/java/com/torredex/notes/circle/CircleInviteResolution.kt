/*
 * Serializable invite-resolution result: a required state string, with the invite, request and
 * inviter profile fields optional and null by default.
 */
package com.torredex.notes.circle

import kotlinx.serialization.Serializable

@Serializable
data class CircleInviteResolution(
    val state: String,
    val inviteId: String? = null,
    val requestId: String? = null,
    val inviterId: String? = null,
    val displayName: String? = null,
    val username: String? = null,
    val avatarUrl: String? = null,
)
