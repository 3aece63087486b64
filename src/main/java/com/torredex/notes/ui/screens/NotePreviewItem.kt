/*
 * Pairs a piece of preview text with a checked flag, visible only here.
 */
package com.torredex.notes.ui.screens

private data class NotePreviewItem(
    val text: String,
    val checked: Boolean
)
