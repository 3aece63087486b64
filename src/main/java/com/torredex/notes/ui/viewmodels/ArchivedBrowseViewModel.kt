package com.torredex.notes.ui.viewmodels

import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.data.repository.ReminderRepository
import com.torredex.notes.reminder.ReminderScheduler

/**
 * Reuses all browse behaviour and only passes showArchivedNotes = true, adding nothing of its own.
 */
class ArchivedBrowseViewModel(
    noteRepository: NoteRepository,
    groupRepository: GroupRepository,
    reminderRepository: ReminderRepository,
    reminderScheduler: ReminderScheduler,
    preferencesManager: PreferencesManager
) : BrowseViewModel(
    noteRepository = noteRepository,
    groupRepository = groupRepository,
    reminderRepository = reminderRepository,
    reminderScheduler = reminderScheduler,
    preferencesManager = preferencesManager,
    showArchivedNotes = true
)
