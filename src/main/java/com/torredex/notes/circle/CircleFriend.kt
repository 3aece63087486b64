package com.torredex.notes.circle

import kotlinx.serialization.Serializable

/**
 * One row of list_circle_friends. A friend with no note yet has null latestTitle and latestAt.
 */
@Serializable
data class CircleFriend(
    val friendId: String,
    val displayName: String,
    val username: String? = null,
    val latestTitle: String? = null,
    val latestAt: String? = null,
    val unreadCount: Int = 0,
)
