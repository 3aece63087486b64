package com.torredex.notes.circle

import kotlinx.serialization.Serializable

/**
 * Answer of finalize_circle_note: the id of the note now visible to the recipient.
 */
@Serializable
internal data class CircleSentNote(
    val noteId: String,
)
