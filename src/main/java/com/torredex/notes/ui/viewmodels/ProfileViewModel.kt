/*
 * Counts all notes and archived notes from the repository's two streams into a ProfileStats value,
 * held in a state flow for the profile UI.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.data.repository.NoteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** Builds profile-level statistics from local note collections. */
class ProfileViewModel(
    private val noteRepository: NoteRepository,
) : ViewModel() {

    private val _stats = MutableStateFlow(ProfileStats())

    /** Exposes note summary statistics. */
    val stats: StateFlow<ProfileStats> = _stats.asStateFlow()

    init {
        // Until both streams have emitted once, stats keep their zero defaults. After that, an
        // emission from either stream recomputes both sizes. Collection runs in viewModelScope and
        // stops when the ViewModel is cleared.
        combine(
            noteRepository.getAllNotes(),
            noteRepository.getArchivedNotes(),
        ) { notes, archivedNotes ->
            ProfileStats(
                notesCount = notes.size,
                archivedCount = archivedNotes.size,
            )
        }
            .onEach { updatedStats -> _stats.value = updatedStats }
            .launchIn(viewModelScope)
    }
}
