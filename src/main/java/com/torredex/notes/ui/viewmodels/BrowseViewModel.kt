package com.torredex.notes.ui.viewmodels

import com.torredex.notes.data.NoteSortOption
import com.torredex.notes.database.Note
import java.util.Comparator

/**
 * Pinned notes always come first, then the chosen sort. The title compare is case-insensitive
 * and trimmed; ties on title fall back to the most recently modified note first.
 */
internal fun noteComparator(sortOption: NoteSortOption): Comparator<Note> {
    // isPinned is a Long. Any nonzero value counts as pinned, and descending order puts true
    // before false.
    val pinned = compareByDescending<Note> { it.isPinned != 0L }
    return when (sortOption) {
        NoteSortOption.LAST_EDITED_DESC ->
            pinned.thenByDescending { it.dateModified }.thenByDescending { it.dateCreated }
        NoteSortOption.LAST_EDITED_ASC ->
            pinned.thenBy { it.dateModified }.thenBy { it.dateCreated }
        NoteSortOption.TITLE_ASC ->
            pinned.thenBy { it.title.trim().lowercase() }.thenByDescending { it.dateModified }
        NoteSortOption.TITLE_DESC ->
            pinned.thenByDescending { it.title.trim().lowercase() }.thenByDescending { it.dateModified }
    }
}
