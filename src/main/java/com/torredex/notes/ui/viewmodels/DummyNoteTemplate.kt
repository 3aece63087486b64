package com.torredex.notes.ui.viewmodels

/**
 * Unset flags are false and backgroundColor is null.
 */
internal data class DummyNoteTemplate(
    val titlePlain: String,
    val contentHtml: String,
    val isChecklist: Boolean = false,
    val isFavorite: Boolean = false,
    val isPinned: Boolean = false,
    val backgroundColor: String? = null
)
