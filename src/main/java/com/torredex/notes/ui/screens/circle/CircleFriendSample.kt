/*
 * Carries one friend's display fields as plain values; username and requestStatus are null unless
 * given.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.ui.graphics.Color

data class CircleFriendSample(
    val id: String,
    val name: String,
    val initials: String,
    val avatarColor: Color,
    val lastNote: String,
    val lastActive: String,
    val unreadCount: Int,
    val username: String? = null,
    val requestStatus: String? = null
)
