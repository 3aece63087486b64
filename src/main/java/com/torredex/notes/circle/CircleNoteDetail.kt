package com.torredex.notes.circle

import kotlinx.serialization.Serializable

/** Full circle note, including friend details and media assets. */
@Serializable
data class CircleNoteDetail(
    val noteId: String,
    val senderId: String,
    val recipientId: String,
    val title: String,
    val content: String,
    val color: String? = null,
    val backgroundPattern: String? = null,
    val sentAt: String,
    val friendId: String,
    val friendName: String,
    val friendAvatarUrl: String? = null,
    val assets: List<CircleNoteAsset> = emptyList(),
)
