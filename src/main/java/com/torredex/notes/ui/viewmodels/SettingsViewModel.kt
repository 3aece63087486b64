/*
 * Backs the settings screen by exposing stored preferences as StateFlows and writing changes back
 * through PreferencesManager in viewModelScope coroutines. Turning the daily reminder on or off,
 * or changing its time, also schedules or cancels it through ReminderScheduler. Each of these
 * reads the other stored preference with first(), so the schedule uses persisted values rather
 * than UI state. Two debug-only actions insert sample notes through NoteRepository. They share
 * SettingsUiState, whose busy flags stop the two from overlapping and whose snackbarMessage holds
 * the result until dismissSnackbarMessage clears it.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.isDebugBuild
import com.torredex.notes.data.ColorThemeMode
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.ThemeMode
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.debug.buildAllBlocksSampleContent
import com.torredex.notes.reminder.ReminderScheduler
import kotlin.time.Clock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.all_blocks_sample_note_created
import ralsara.composeapp.generated.resources.create_all_blocks_sample_note_failed
import ralsara.composeapp.generated.resources.dummy_notes_generated
import ralsara.composeapp.generated.resources.failed_to_generate_dummy_notes
import org.jetbrains.compose.resources.getString

class SettingsViewModel(
    private val preferencesManager: PreferencesManager,
    private val noteRepository: NoteRepository,
    private val reminderScheduler: ReminderScheduler
) : ViewModel() {

    /**
     * Only this class writes the state; the UI sees it read-only through uiState.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps collecting preferences for five seconds after the last
     * subscriber leaves, so a brief gap does not restart the upstream flow. Until the first stored
     * value arrives, the value is DARK.
     */
    val themeMode = preferencesManager.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeMode.DARK)

    val language = preferencesManager.language
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "system")

    val colorTheme = preferencesManager.colorTheme
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ColorThemeMode.LIQUID)

    val dailyReminderEnabled = preferencesManager.dailyReminderEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Stored as minutes since midnight; the default 9 * 60 = 540 means 09:00.
     */
    val dailyReminderTimeMinutes = preferencesManager.dailyReminderTimeMinutes
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 9 * 60)

    /**
     * Does not wait for the write; themeMode changes only once the preferences flow emits the new
     * value.
     */
    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch {
            preferencesManager.setThemeMode(mode)
        }
    }

    fun setLanguage(code: String) {
        viewModelScope.launch {
            preferencesManager.setLanguage(code)
        }
    }

    fun setColorTheme(mode: ColorThemeMode) {
        viewModelScope.launch {
            preferencesManager.setColorTheme(mode)
        }
    }

    fun setDailyReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // The flag is saved before any scheduling, so it stays true even if scheduling below
            // fails.
            preferencesManager.setDailyReminderEnabled(enabled)
            if (!enabled) {
                reminderScheduler.cancelDailyReminder()
            } else {
                // Reads the preference flow directly, because the stateIn value may still hold its
                // 540 default when nothing is subscribed.
                val currentMinutes = preferencesManager.dailyReminderTimeMinutes.first()
                // For example, 570 minutes splits into hour 9 and minute 30.
                val hour = currentMinutes / 60
                val minute = currentMinutes % 60
                val scheduled = reminderScheduler.scheduleDailyReminder(hour, minute)
                // When scheduling returns false, the user is sent to the alarm permission settings
                // instead.
                if (!scheduled) {
                    reminderScheduler.openAlarmPermissionSettings()
                }
            }
        }
    }

    fun setDailyReminderTime(hour: Int, minute: Int) {
        viewModelScope.launch {
            // Folds the time into minutes, e.g. 21:15 becomes 21 * 60 + 15 = 1275.
            preferencesManager.setDailyReminderTimeMinutes(hour * 60 + minute)
            val enabled = preferencesManager.dailyReminderEnabled.first()
            // While reminders are off, only the time is saved; turning them on later schedules
            // from it. The scheduling result here is not checked, so no permission screen opens.
            if (enabled) {
                reminderScheduler.scheduleDailyReminder(hour, minute)
            }
        }
    }

    fun generateDummyNotes() {
        if (!isDebugBuild()) return
        // Either busy flag blocks both actions, so only one sample-data insert runs at a time.
        if (uiState.value.isGeneratingDummyNotes || uiState.value.isCreatingAllBlocksSampleNote) return

        viewModelScope.launch {
            // Clears any earlier message so the snackbar shows this run's outcome.
            _uiState.update {
                it.copy(
                    isGeneratingDummyNotes = true,
                    snackbarMessage = null
                )
            }

            // Any exception from the inserts becomes the failure message; notes inserted before
            // the failure are not removed here.
            runCatching { insertDummyNotes() }
                .onSuccess { insertedCount ->
                    _uiState.update {
                        // The success message is formatted with the count returned by
                        // insertDummyNotes.
                        it.copy(
                            isGeneratingDummyNotes = false,
                            snackbarMessage = getString(Res.string.dummy_notes_generated, insertedCount)
                        )
                    }
                }
                .onFailure {
                    _uiState.update {
                        it.copy(
                            isGeneratingDummyNotes = false,
                            snackbarMessage = getString(Res.string.failed_to_generate_dummy_notes)
                        )
                    }
                }
        }
    }

    fun createAllBlocksSampleNote() {
        if (!isDebugBuild()) return
        if (uiState.value.isGeneratingDummyNotes || uiState.value.isCreatingAllBlocksSampleNote) return

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isCreatingAllBlocksSampleNote = true,
                    snackbarMessage = null
                )
            }

            runCatching { insertAllBlocksSampleNote() }
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            isCreatingAllBlocksSampleNote = false,
                            snackbarMessage = getString(Res.string.all_blocks_sample_note_created)
                        )
                    }
                }
                .onFailure {
                    _uiState.update {
                        it.copy(
                            isCreatingAllBlocksSampleNote = false,
                            snackbarMessage = getString(Res.string.create_all_blocks_sample_note_failed)
                        )
                    }
                }
        }
    }

    /**
     * The snackbar should call this after showing a message, or the same message stays in the
     * state.
     */
    fun dismissSnackbarMessage() {
        _uiState.update { it.copy(snackbarMessage = null) }
    }

    private suspend fun insertDummyNotes(): Int {
        val now = Clock.System.now().toEpochMilliseconds()

        // Each note is dated four hours before the previous one and created 90 minutes before its last edit.
        dummyNoteTemplates.forEachIndexed { index, template ->
            val modified = now - index * 4L * 60L * 60L * 1000L
            // For index 2, modified is now minus 28,800,000 ms (8 h), and created is 5,400,000 ms
            // (90 min) earlier.
            val created = modified - 90L * 60L * 1000L

            noteRepository.insertNote(
                title = template.titlePlain,
                content = template.contentHtml,
                dateCreated = created,
                dateModified = modified,
                isFavorite = template.isFavorite,
                isPinned = template.isPinned,
                color = template.backgroundColor
            )
        }

        // Reached only if every insert returned normally, so the list size equals the number of
        // notes inserted.
        return dummyNoteTemplates.size
    }

    /**
     * Inserts one pinned note with a fixed title and color, using the same timestamp for creation
     * and modification.
     */
    private suspend fun insertAllBlocksSampleNote() {
        val now = Clock.System.now().toEpochMilliseconds()
        noteRepository.insertNote(
            title = "All Blocks Sample Note",
            content = buildAllBlocksSampleContent(),
            dateCreated = now,
            dateModified = now,
            isPinned = true,
            color = "#E8F0FE"
        )
    }
}
