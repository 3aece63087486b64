package com.torredex.notes.ui.viewmodels

import com.torredex.notes.data.NoteSortOption
import com.torredex.notes.database.Note
import com.torredex.notes.database.NoteGroup

/**
 * Snapshot of the browse screen. It starts with isLoading true and empty lists, so the state
 * before any data arrives reads as loading rather than as no notes.
 */
data class BrowseUiState(
    /** All notes, before filtering and search. */
    val notes: List<Note> = emptyList(),
    /** Notes after filter and search. */
    val filteredNotes: List<Note> = emptyList(),
    val groups: List<NoteGroup> = emptyList(),
    val noteGroupsMap: Map<Long, List<NoteGroup>> = emptyMap(),
    /** Group ids that currently have at least one note. */
    val groupIdsWithNotes: Set<Long> = emptySet(),
    val currentFilter: BrowseFilter = BrowseFilter.RECENT,
    val selectedGroup: NoteGroup? = null,
    val searchQuery: String = "",
    val isLoading: Boolean = true,
    val isSelectionMode: Boolean = false,
    val selectedNoteIds: Set<Long> = emptySet(),
    val isArchivedScreen: Boolean = false,
    /** Note IDs that have a reminder. */
    val noteReminderSet: Set<Long> = emptySet(),
    /** Sort order for the filtered note list. */
    val sortOption: NoteSortOption = NoteSortOption.LAST_EDITED_DESC,
)
