package com.torredex.notes.circle

import kotlinx.serialization.Serializable

/**
 * One row of list_circle_notes. openedAt stays null until the recipient opens the note, and
 * signedUrl is not sent by the server: CircleRepository fills it in for notes with an imageUri.
 */
@Serializable
data class CircleNoteSummary(
    val noteId: String,
    val title: String,
    val content: String,
    val sentAt: String,
    val color: String? = null,
    val openedAt: String? = null,
    val imageUri: String? = null,
    val imageCount: Int = 0,
    val signedUrl: String? = null,
)
