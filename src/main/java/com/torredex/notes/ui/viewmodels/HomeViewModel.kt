/*
 * Loads home-screen data once, at construction, by combining the five most recent notes with all
 * groups and writing each combined result into a private state flow that observers read through a
 * read-only view.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.NoteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val noteRepository: NoteRepository,
    private val groupRepository: GroupRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        loadHomeData()
    }

    private fun loadHomeData() {
        viewModelScope.launch {
            // Loading is set before combine, which emits nothing until both repository flows have
            // produced a first value.
            _uiState.update { it.copy(isLoading = true) }

            // The lambda runs again whenever either flow emits, and collect suspends while the
            // flows keep emitting, ending at the latest when viewModelScope is cancelled.
            combine(
                noteRepository.getRecentNotes(5),
                groupRepository.getAllGroups()
            ) { notes, groups ->

                _uiState.update { currentState ->
                    currentState.copy(
                        recentNotes = notes,
                        incompleteTasks = emptyList(),
                        groups = groups,
                        isLoading = false
                    )
                }
            }.collect()
        }
    }
}
