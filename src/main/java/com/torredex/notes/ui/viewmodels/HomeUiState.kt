/*
 * Immutable home-screen snapshot published by HomeViewModel; every field has a default, so
 * HomeUiState() is a valid initial state.
 */
package com.torredex.notes.ui.viewmodels

import com.torredex.notes.database.Note
import com.torredex.notes.database.NoteGroup

data class HomeUiState(
    val userName: String = "J.Snow",
    val recentNotes: List<Note> = emptyList(),
    val incompleteTasks: List<Any> = emptyList(),
    val groups: List<NoteGroup> = emptyList(),
    val profileSetupProgress: Float = 0.8f,
    val isLoading: Boolean = false
)
