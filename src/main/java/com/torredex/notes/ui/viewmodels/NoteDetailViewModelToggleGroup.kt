package com.torredex.notes.ui.viewmodels

import com.torredex.notes.database.Note
import com.torredex.notes.database.NoteGroup

internal suspend fun NoteDetailViewModel.toggleGroup(
    currentGroup: NoteGroup?,
    isCurrentlyAssigned: Boolean,
    currentNote: Note,
    group: NoteGroup
) {
    // The old group is removed first, so picking another replaces it.
    if (currentGroup != null) {
        this.groupRepository.removeGroupFromNote(currentNote.id, currentGroup.id)
    }
    // When already assigned, the removal alone toggles it off.
    if (!isCurrentlyAssigned) {
        this.groupRepository.addGroupToNote(currentNote.id, group.id)
    }
}
