/*
 * Keeps the browse screen's state in one StateFlow. At construction it combines the note, group,
 * mapping, reminder and sort-preference flows into a bundle, builds note-to-group lookups, and
 * rebuilds the filtered, sorted list whenever any source emits. Search and group selection re-run
 * the same filtering synchronously on the current state. Group edits, note creation and bulk pin,
 * delete and archive write to repositories in coroutines, and their results reach the screen only
 * through those flows. Bulk actions end by leaving selection mode.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.data.NoteSortOption
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.data.repository.ReminderRepository
import com.torredex.notes.database.Note
import com.torredex.notes.database.NoteGroup
import com.torredex.notes.reminder.ReminderScheduler
import java.util.Comparator
import kotlin.time.Clock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Pinned notes always come first, then the chosen sort. The title compare is case-insensitive
 * and trimmed; ties on title fall back to the most recently modified note first.
 */
internal fun noteComparator(sortOption: NoteSortOption): Comparator<Note> {
    // compareByDescending on a Boolean puts true before false, and every branch builds on this, so
    // pinned notes lead in every sort order.
    val pinned = compareByDescending<Note> { it.isPinned != 0L }
    return when (sortOption) {
        // Notes with equal dateModified fall back to dateCreated in the same direction.
        NoteSortOption.LAST_EDITED_DESC ->
            pinned.thenByDescending { it.dateModified }.thenByDescending { it.dateCreated }
        NoteSortOption.LAST_EDITED_ASC ->
            pinned.thenBy { it.dateModified }.thenBy { it.dateCreated }
        // Example: " beta" and "Alpha" compare as "beta" and "alpha", so "Alpha" comes first; two
        // notes titled "Notes" put the larger dateModified first.
        NoteSortOption.TITLE_ASC ->
            pinned.thenBy { it.title.trim().lowercase() }.thenByDescending { it.dateModified }
        // Only the title key is reversed here; the dateModified tie-break stays descending.
        NoteSortOption.TITLE_DESC ->
            pinned.thenByDescending { it.title.trim().lowercase() }.thenByDescending { it.dateModified }
    }
}

// Temporary struct to hold all source data before mapping to UI State
private data class BrowseDataBundle(
    val notes: List<Note>,
    val groups: List<NoteGroup>,
    val noteGroupsMap: Map<Long, List<NoteGroup>>,
    val groupIdsWithNotes: Set<Long>,
    val noteReminderSet: Set<Long>,
    val sortOption: NoteSortOption
)

/**
 * showArchivedNotes is read once to choose the note flow, so one instance serves either the
 * archived list or the normal list, never both.
 */
open class BrowseViewModel(
    private val noteRepository: NoteRepository,
    private val groupRepository: GroupRepository,
    private val reminderRepository: ReminderRepository,
    private val reminderScheduler: ReminderScheduler,
    private val preferencesManager: PreferencesManager,
    private val showArchivedNotes: Boolean
) : ViewModel() {

    /**
     * Until the first combined emission the state holds empty lists and isLoading is true.
     */
    private val _uiState = MutableStateFlow(BrowseUiState(isArchivedScreen = showArchivedNotes))
    val uiState: StateFlow<BrowseUiState> = _uiState.asStateFlow()

    init {
        // Runs once; the collection lives in viewModelScope and stops when the ViewModel is
        // cleared.
        loadBrowseData()
    }

    private fun loadBrowseData() {
        _uiState.update { it.copy(isLoading = true) }

        val notesFlow = if (showArchivedNotes) noteRepository.getArchivedNotes() else noteRepository.getAllNotes()

        // combine emits only after all five flows have emitted once, then re-runs on any new
        // value, pairing it with the latest of the others.
        combine(
            notesFlow,
            groupRepository.getAllGroups(),
            groupRepository.getAllGroupMappingsFlow(),
            reminderRepository.getAllReminders(),
            preferencesManager.noteSortOption
        ) { notesList, groupsList, mappingsList, remindersMap, sortOption ->

            val noteIds = notesList.asSequence().map { it.id }.toSet()
            // Keyed by id so each mapping's group can be looked up without a scan.
            val groupsMap = groupsList.associateBy { it.id }

            // IDs of groups that have at least one note
            val activeGroupIds = mappingsList.asSequence().map { it.groupId }.toSet()

            // Mappings for notes outside notesList are dropped, and group ids missing from
            // groupsList map to null and are removed. Example: mappings (1→10), (1→99), (2→10)
            // with notes {1} and groups {10} give {1: [group 10]}. Notes without mappings get no
            // key. groupIdsWithNotes, by contrast, is built from every mapping.
            val builtNoteGroupsMap: Map<Long, List<NoteGroup>> = mappingsList.asSequence()
                .filter { it.noteId in noteIds }
                .groupBy({ it.noteId }, { groupsMap[it.groupId] })
                .mapValues { entry -> entry.value.filterNotNull() }

            // The sort option travels in the bundle so the list is sorted with the value from the
            // same emission.
            BrowseDataBundle(
                notes = notesList,
                groups = groupsList,
                noteGroupsMap = builtNoteGroupsMap,
                groupIdsWithNotes = activeGroupIds,
                noteReminderSet = remindersMap.keys,
                sortOption = sortOption
            )
        }
            .onEach { bundle ->
                _uiState.update { oldState ->
                    val currentSelectedGroup = oldState.selectedGroup
                    // A selected group whose id no longer appears in bundle.groups is cleared.
                    // Otherwise the previously held object is kept rather than the fresh one from
                    // the bundle.
                    val finalSelectedGroup = if (currentSelectedGroup != null && bundle.groups.any { it.id == currentSelectedGroup.id }) {
                        currentSelectedGroup
                    } else {
                        null
                    }

                    // searchQuery, selection mode and selectedNoteIds carry over from oldState;
                    // only data-derived fields are replaced.
                    oldState.copy(
                        notes = bundle.notes,
                        // Re-filter using the new data before updating state
                        filteredNotes = filterNotes(
                            notes = bundle.notes,
                            query = oldState.searchQuery,
                            group = finalSelectedGroup,
                            noteGroupsMap = bundle.noteGroupsMap,
                            sortOption = bundle.sortOption
                        ),
                        groups = bundle.groups,
                        noteGroupsMap = bundle.noteGroupsMap,
                        noteReminderSet = bundle.noteReminderSet,
                        selectedGroup = finalSelectedGroup,
                        isLoading = false,
                        isArchivedScreen = showArchivedNotes,
                        sortOption = bundle.sortOption,
                        groupIdsWithNotes = bundle.groupIdsWithNotes
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Filtering inside update uses the same state snapshot as the copy. A null group removes the
     * group filter.
     */
    fun setGroup(group: NoteGroup?) {
        _uiState.update {
            it.copy(
                filteredNotes = filterNotes(it.notes, it.searchQuery, group, it.noteGroupsMap, it.sortOption),
                selectedGroup = group
            )
        }
    }

    /**
     * An id not in groups is ignored and the current selection stays.
     */
    fun selectGroupById(groupId: Long) {
        // Looks only in the current state, so before the first emission no id matches.
        val group = _uiState.value.groups.find { it.id == groupId }
        if (group != null) {
            setGroup(group)
        }
    }

    /**
     * Every new group gets the fixed color "#000000"; it appears in the list through getAllGroups.
     */
    fun addGroup(name: String, iconName: String) {
        viewModelScope.launch {
            val color = "#000000"
            groupRepository.insertGroup(name, color, iconName)
        }
    }

    fun updateGroup(id: Long, name: String, iconName: String) {
        viewModelScope.launch {
            // Returns without writing if the id is not in the current groups; the stored color is
            // passed back unchanged.
            val existingColor = _uiState.value.groups.find { it.id == id }?.color ?: return@launch
            groupRepository.updateGroup(id, name, existingColor, iconName)
        }
    }

    fun deleteGroup(id: Long) {
        viewModelScope.launch {
            // Check if group is in use before deleting
            if (_uiState.value.groupIdsWithNotes.contains(id)) {
                return@launch
            }
            groupRepository.deleteGroup(id)
        }
    }

    /**
     * Creates an empty note and puts it in the given group; a null group leaves it ungrouped.
     */
    fun createNoteInGroup(groupId: Long?, onCreated: (Long) -> Unit = {}) {
        viewModelScope.launch {
            // Created and modified share one timestamp, so the new note ties on both date keys.
            val now = Clock.System.now().toEpochMilliseconds()
            // The empty title trims to "", so under TITLE_ASC the new note sorts first among
            // unpinned notes.
            val noteId = noteRepository.insertNote(title = "", content = "", dateCreated = now, dateModified = now)
            // The group link needs the id returned by the insert, so it must follow it; onCreated
            // runs only after both writes.
            if (groupId != null) {
                groupRepository.addGroupToNote(noteId, groupId)
            }
            // The new note opens in the editor, as a note created with Add does.
            onCreated(noteId)
        }
    }

    /**
     * The query is stored as typed; filterNotes decides whether it filters.
     */
    fun search(query: String) {
        _uiState.update {
            it.copy(
                filteredNotes = filterNotes(it.notes, query, it.selectedGroup, it.noteGroupsMap, it.sortOption),
                searchQuery = query
            )
        }
    }

    fun updateSortOption(sortOption: NoteSortOption) {
        viewModelScope.launch {
            // No sorting happens here; the new option comes back through
            // preferencesManager.noteSortOption and the combine block re-sorts.
            preferencesManager.setNoteSortOption(sortOption)
        }
    }

    // Uses the pre-built note-to-groups map for group lookups
    private fun filterNotes(notes: List<Note>, query: String, group: NoteGroup?, noteGroupsMap: Map<Long, List<NoteGroup>>, sortOption: NoteSortOption): List<Note> {
        var filteredList = notes

        // A whitespace-only query counts as blank and shows every note. A non-blank query is not
        // trimmed, so " cat" needs the leading space.
        if (query.isNotBlank()) {
            filteredList = filteredList.filter {
                // Case-insensitive substring match on title or content: "Milk" matches a note
                // whose content is "buy milk".
                it.title.contains(query, ignoreCase = true) || it.content.contains(query, ignoreCase = true)
            }
        }

        if (group != null) {
            filteredList = filteredList.filter { note ->
                val noteGroups = noteGroupsMap[note.id] ?: emptyList()
                // A note with no key in noteGroupsMap gets an empty list, so it never matches a
                // group filter.
                noteGroups.any { it.id == group.id }
            }
        }

        // sortedWith is stable, so notes equal on every key keep the repository's order.
        return filteredList.sortedWith(noteComparator(sortOption))
    }

    // --- Bulk Action Logic ---

    fun enterSelectionMode(noteId: Long) {
        // Entering selection mode replaces any earlier selection with this one note.
        _uiState.update { it.copy(isSelectionMode = true, selectedNoteIds = setOf(noteId)) }
    }

    fun exitSelectionMode() {
        _uiState.update { it.copy(isSelectionMode = false, selectedNoteIds = emptySet()) }
    }

    fun toggleNoteSelection(noteId: Long) {
        _uiState.update { currentState ->
            val currentSelection = currentState.selectedNoteIds
            val newSelection = if (currentSelection.contains(noteId)) {
                currentSelection - noteId
            } else {
                currentSelection + noteId
            }

            // Deselecting the last note also leaves selection mode, so selection mode never holds
            // an empty set.
            if (newSelection.isEmpty()) {
                currentState.copy(isSelectionMode = false, selectedNoteIds = emptySet())
            } else {
                currentState.copy(selectedNoteIds = newSelection)
            }
        }
    }

    fun pinSelectedNotes() {
        viewModelScope.launch {
            // The ids are taken once when the coroutine starts; an empty selection writes nothing.
            val noteIds = _uiState.value.selectedNoteIds.toList()
            if (noteIds.isEmpty()) return@launch
            noteRepository.pinNotes(noteIds)
            // Selection is cleared only after the repository call returns.
            exitSelectionMode()
        }
    }

    fun deleteSelectedNotes() {
        viewModelScope.launch {
            val noteIds = _uiState.value.selectedNoteIds.toList()
            if (noteIds.isEmpty()) return@launch
            noteRepository.deleteNotes(noteIds)
            // Also cancel scheduled reminders for all deleted notes
            noteIds.forEach { reminderScheduler.cancel(it) }
            exitSelectionMode()
        }
    }

    fun archiveSelectedNotes() {
        viewModelScope.launch {
            val noteIds = _uiState.value.selectedNoteIds.toList()
            if (noteIds.isEmpty()) return@launch
            // Archived notes leave this list when the note flow re-emits.
            noteRepository.archiveNotes(noteIds)
            exitSelectionMode()
        }
    }

    fun unarchiveSelectedNotes() {
        viewModelScope.launch {
            val noteIds = _uiState.value.selectedNoteIds.toList()
            if (noteIds.isEmpty()) return@launch
            // Unarchived notes leave the archived list through getArchivedNotes in the same way.
            noteRepository.unarchiveNotes(noteIds)
            exitSelectionMode()
        }
    }
}
