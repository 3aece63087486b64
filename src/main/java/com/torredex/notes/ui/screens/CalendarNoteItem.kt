/*
 * Renders the note at index as a full-width card, taking its color from the note and its reminder
 * flag from the shared calendar UI state.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.torredex.notes.database.Note
import com.torredex.notes.ui.components.NoteCard
import com.torredex.notes.ui.navigation.toComposeColor
import com.torredex.notes.ui.theme.adaptForDarkMode

@Composable
internal fun LazyItemScope.CalendarNoteItem(
    index: Int,
    items: List<Note>,
    onNoteClick: (Long) -> Unit,
    untitledLabel: String,
    uiState: State<CalendarUiState>
) {
    val note = items[index]
    // A null color, or one toComposeColor returns null for, leaves the background unset; otherwise
    // the color goes through adaptForDarkMode first.
    val noteColor = note.color?.let { it.toComposeColor()?.adaptForDarkMode() }

    // A blank title such as "  " shows untitledLabel instead. The click object is remembered per
    // onNoteClick and note, only 1L counts as pinned, cards here are never selected, and reading
    // uiState.value makes the item recompose when noteReminderSet changes.
    NoteCard(
        title = note.title.ifBlank { untitledLabel },
        description = note.content,
        date = note.dateModified,
        onClick = remember(onNoteClick, note) { CalendarNoteClickAction(onNoteClick, note) },
        modifier = Modifier.fillMaxWidth(),
        noteId = note.id,
        imageUri = note.imageUri,
        backgroundColor = noteColor,
        isPinned = note.isPinned == 1L,
        isSelected = false,
        hasReminder = note.id in uiState.value.noteReminderSet
    )
}
