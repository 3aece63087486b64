package com.torredex.notes.ui.viewmodels

/** Summary counts shown by the profile experience. */
data class ProfileStats(
    val notesCount: Int = 0,
    val archivedCount: Int = 0,
)
