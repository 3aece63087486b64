package com.torredex.notes.ui.screens

import androidx.compose.runtime.MutableState
import com.torredex.notes.database.NoteGroup

// Groups that still hold notes are not deleted; their id is recorded as blocked instead.
internal class EditGroupsSheetDeleteAction(
    private val groupIdsWithNotes: Set<Long>,
    private val group: NoteGroup,
    private val onDeleteGroup: (Long) -> Unit,
    private val blockedDeleteGroupIdState: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // A group that still has notes never reaches onDeleteGroup; only its id is recorded.
        if (groupIdsWithNotes.contains(group.id)) {
            blockedDeleteGroupIdState.value = group.id
        } else {
            onDeleteGroup(group.id)
        }
    }
}
