/*
 * Holds the immutable screen state for the note detail editor, which NoteDetailViewModel replaces
 * as a whole through copy. It keeps the editable note next to originalNote, the last loaded or
 * saved version that saving compares against. It also holds flags for saving, AI generation and
 * reminders, and the block ids of media uploads in progress.
 */
package com.torredex.notes.ui.viewmodels

import com.torredex.notes.database.Note
import com.torredex.notes.database.NoteGroup

data class NoteDetailUiState(
    val note: Note? = null,
    val assignedGroup: NoteGroup? = null,
    val allGroups: List<NoteGroup> = emptyList(),
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val lastSavedAt: Long? = null,
    val isEnhancing: Boolean = false,
    val error: String? = null,
    val originalNote: Note? = null, // Keep track of the pristine state to detect if any meaningful change occurred
    val originalTitle: String = "",
    val originalContent: String = "",
    val pendingEditorHtml: String? = null,
    val aiPrompt: String = "",
    val aiGeneratedText: String? = null,
    val aiErrorMessage: String? = null,
    val reminderTimeMs: Long? = null,
    val showReminderPermissionRationale: Boolean = false,
    val reminderInPastError: Boolean = false,
    val uploadingImageBlockIds: Set<String> = emptySet(),
    val uploadingAudioBlockIds: Set<String> = emptySet(),
)
