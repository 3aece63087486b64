package com.torredex.notes.ui.viewmodels

/**
 * Private to this file; unset flags are false and color is null.
 */
private data class DummyNoteTemplate(
    val title: String,
    val content: String,
    val isFavorite: Boolean = false,
    val isPinned: Boolean = false,
    val color: String? = null
)
