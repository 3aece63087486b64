package com.torredex.notes.ui.viewmodels

import com.torredex.notes.data.NoteSortOption
import com.torredex.notes.database.Note
import com.torredex.notes.database.NoteGroup

/**
 * Private to this file, so only code in this file can build or read it.
 */
private data class BrowseDataBundle(
    val notes: List<Note>,
    val groups: List<NoteGroup>,
    val noteGroupsMap: Map<Long, List<NoteGroup>>,
    val groupIdsWithNotes: Set<Long>,
    val noteReminderSet: Set<Long>,
    val sortOption: NoteSortOption
)
