/*
 * A tap handler for one captured note that picks its action from the selection-mode flag.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.database.Note
import com.torredex.notes.ui.viewmodels.BrowseUiState

internal class ArchiveContentNoteTap(private val uiState: BrowseUiState, private val onToggleNoteSelection: (Long) -> Unit, private val note: Note, private val onNoteClick: (Long) -> Unit) : () -> Unit {
    override fun invoke() {
        // While selecting, a tap toggles the note; otherwise its id goes to onNoteClick.
        if (uiState.isSelectionMode) {
            onToggleNoteSelection(note.id)
        } else {
            onNoteClick(note.id)
        }
    }
}
