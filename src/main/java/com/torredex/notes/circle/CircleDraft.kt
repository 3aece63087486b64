/*
 * Serializable value carrying only a note id.
 */
package com.torredex.notes.circle

import kotlinx.serialization.Serializable

@Serializable
internal data class CircleDraft(
    val noteId: String,
)
