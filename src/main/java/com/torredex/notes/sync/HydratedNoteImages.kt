/*
 * Holds note content together with an image URI that may be null.
 */
package com.torredex.notes.sync

internal data class HydratedNoteImages(
    val content: String,
    val imageUri: String?,
)
