/*
 * A no-argument callback that asks for selection mode to start from one captured note.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.database.Note
import com.torredex.notes.ui.viewmodels.BrowseUiState

internal class ArchiveContentEnterSelection(private val uiState: BrowseUiState, private val onEnterSelectionMode: (Long) -> Unit, private val note: Note) : () -> Unit {
    override fun invoke() {
        // Skipped when the captured state already reports selection mode.
        if (!uiState.isSelectionMode) {
            onEnterSelectionMode(note.id)
        }
    }
}
