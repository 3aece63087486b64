/*
 * Drives the note detail editor. The UI pushes edits through the update methods; each real edit
 * changes the note inside a single StateFlow of NoteDetailUiState and restarts a 700 ms debounce.
 * When the debounce ends, triggerSave runs performSaveIfNeeded, which inserts a new note or
 * updates a changed one. The stored note then becomes the new originalNote baseline, and a first
 * insert also gives the note its real id. Collectors started in init feed groups, reminder time
 * and media upload block ids into the same state, while separate coroutines handle AI text
 * generation and reminder scheduling.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.ai.SarvamTextEnhancer
import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.data.repository.ReminderRepository
import com.torredex.notes.database.Note
import com.torredex.notes.database.NoteGroup
import com.torredex.notes.reminder.ReminderScheduler
import com.torredex.notes.sync.NoteAudioUploadTracker
import com.torredex.notes.sync.NoteImageUploadTracker
import com.torredex.notes.ui.common.deriveLatestImageUri
import com.torredex.notes.ui.common.hasMeaningfulNoteContent
import com.torredex.notes.ui.common.normalizeNoteHtml
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.ai_enter_request
import ralsara.composeapp.generated.resources.failed_to_delete_note
import ralsara.composeapp.generated.resources.failed_to_enhance_text
import ralsara.composeapp.generated.resources.failed_to_save_note
import org.jetbrains.compose.resources.getString

private fun NoteDetailUiState.shouldPreserveEditingState(incomingNote: Note?): Boolean {
    val currentNote = note ?: return false
    val persistedIncomingNote = incomingNote ?: return false
    if (currentNote.id <= 0L || currentNote.id != persistedIncomingNote.id) return false
    if (currentNote == persistedIncomingNote) return false

    return originalNote?.let { original ->
        currentNote.hasPersistedChangesComparedTo(original)
    } == true
}

/**
 * Decides whether the note differs from original in anything that is stored. Content is compared
 * after normalizeNoteHtml, and images are compared by their effective URI, so markup that
 * normalizes to the same HTML doesn't count as a change. id, dateCreated and dateModified are
 * never compared. For example, two notes that differ only in dateModified return false.
 */
private fun Note.hasPersistedChangesComparedTo(original: Note): Boolean {
    val normalizedContent = normalizeNoteHtml(content)
    val normalizedOriginalContent = normalizeNoteHtml(original.content)
    val effectiveImageUri = resolveEffectiveImageUri(
        normalizedContent,
        imageUri,
    )
    val originalEffectiveImageUri = resolveEffectiveImageUri(
        normalizedOriginalContent,
        original.imageUri,
    )

    return title != original.title ||
        normalizedContent != normalizedOriginalContent ||
        effectiveImageUri != originalEffectiveImageUri ||
        isFavorite != original.isFavorite ||
        isArchived != original.isArchived ||
        isPinned != original.isPinned ||
        color != original.color ||
        backgroundPattern != original.backgroundPattern
}

/**
 * An image found in the content by deriveLatestImageUri wins over the stored URI; both are
 * trimmed, and a blank value counts as absent. Example: content with no image and a fallback of "
 * " gives null, while a fallback of " file.jpg " gives "file.jpg".
 */
private fun resolveEffectiveImageUri(
    content: String,
    fallbackImageUri: String?,
): String? = deriveLatestImageUri(content)
    ?.trim()
    ?.takeIf(String::isNotBlank)
    ?: fallbackImageUri
        ?.trim()
        ?.takeIf(String::isNotBlank)

/**
 * Counts whitespace-separated tokens after trimming. "fix" gives 1, so it is false; " write
 * intro " splits into ["write", "intro"], so it is true. An empty string splits into [""], which
 * counts 0.
 */
private fun String.hasAtLeastTwoWords(): Boolean =
    trim().split(Regex("\\s+")).count { it.isNotBlank() } >= 2

/**
 * Case-insensitive substring test used by requestAiContent to replace raw exception text with the
 * localized fallback message. For example, "Unable to resolve host" matches "unable to resolve".
 */
private fun String.looksLikeTechnicalError(): Boolean {
    val lower = lowercase()
    return lower.contains("hostname") ||
        lower.contains("unable to resolve") ||
        lower.contains("exception") ||
        lower.contains("nullpointer") ||
        lower.contains("stacktrace") ||
        lower.contains("at com.") ||
        lower.contains("at io.")
}

@OptIn(kotlin.time.ExperimentalTime::class)
class NoteDetailViewModel(
    private val noteId: Long, // 0 if creating new
    private val sarvamTextEnhancer: SarvamTextEnhancer,
    private val noteRepository: NoteRepository,
    private val groupRepository: GroupRepository,
    private val reminderRepository: ReminderRepository,
    private val reminderScheduler: ReminderScheduler,
    private val noteImageUploadTracker: NoteImageUploadTracker,
    private val noteAudioUploadTracker: NoteAudioUploadTracker,
) : ViewModel() {

    /**
     * Every write goes through update with a copy of the current value, so the collectors and jobs
     * below each change only their own fields without overwriting the others.
     */
    private val _uiState = MutableStateFlow(NoteDetailUiState())
    val uiState: StateFlow<NoteDetailUiState> = _uiState.asStateFlow()
    /**
     * Debounce timer for autosave; it is cancelled and replaced on each edit.
     */
    private var autosaveJob: Job? = null
    /**
     * The most recently launched save; triggerSave checks it to avoid starting two saves at once.
     */
    private var saveJob: Job? = null
    /**
     * Set when triggerSave is called while saveJob is still active.
     */
    private var pendingSaveAfterCurrent = false
    /**
     * The current AI request; it is cancelled before a new one starts, so an older response can't
     * overwrite a newer one.
     */
    private var aiJob: Job? = null

    init {
        // The key is the note id held in state, falling back to the constructor noteId. After a
        // first insert gives the note a real id, the upload set follows the new id. If the set is
        // unchanged, the same state object is returned.
        viewModelScope.launch {
            combine(
                uiState.map { state -> state.note?.id ?: noteId },
                noteImageUploadTracker.uploadingBlockIdsByNoteId,
            ) { currentNoteId, uploadingBlockIdsByNoteId ->
                uploadingBlockIdsByNoteId[currentNoteId].orEmpty()
            }.collect { uploadingBlockIds ->
                _uiState.update { state ->
                    if (state.uploadingImageBlockIds == uploadingBlockIds) {
                        state
                    } else {
                        state.copy(uploadingImageBlockIds = uploadingBlockIds)
                    }
                }
            }
        }

        // Same as the image collector above, for audio block uploads.
        viewModelScope.launch {
            combine(
                uiState.map { state -> state.note?.id ?: noteId },
                noteAudioUploadTracker.uploadingBlockIdsByNoteId,
            ) { currentNoteId, uploadingBlockIdsByNoteId ->
                uploadingBlockIdsByNoteId[currentNoteId].orEmpty()
            }.collect { uploadingBlockIds ->
                _uiState.update { state ->
                    if (state.uploadingAudioBlockIds == uploadingBlockIds) {
                        state
                    } else {
                        state.copy(uploadingAudioBlockIds = uploadingBlockIds)
                    }
                }
            }
        }

        viewModelScope.launch {
            groupRepository.getAllGroups().collect { groups ->
                _uiState.update { it.copy(allGroups = groups) }
            }
        }

        // Loading and reminder observation use the constructor noteId and start only for an
        // existing note.
        if (noteId > 0) {
            loadNote()
            viewModelScope.launch {
                reminderRepository.getReminderForNote(noteId).collect { nextReminderAt ->
                    _uiState.update { it.copy(reminderTimeMs = nextReminderAt) }
                }
            }
        } else {
            // New notes start as an unsaved, empty note
            _uiState.update {
                // Placeholder with id 0; performSaveIfNeeded treats id <= 0 as "insert", and the
                // insert overwrites both dates.
                it.copy(
                    note = Note(
                        id = 0,
                        title = "",
                        content = "",
                        dateCreated = Clock.System.now().toEpochMilliseconds(),
                        dateModified = Clock.System.now().toEpochMilliseconds(),
                        imageUri = null,
                        isFavorite = 0,
                        isArchived = 0,
                        isPinned = 0,
                        color = null,
                        backgroundPattern = null,
                    ),
                )
            }
        }
    }

    /**
     * combine emits only after both flows have emitted once, which is when isLoading turns false.
     * After that, each emission from either flow replaces note and resets the originals, so that
     * version becomes the baseline for change detection. If the note is not found, note is null
     * and the original title and content become "".
     */
    private fun loadNote() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            combine(
                noteRepository.getNoteById(noteId),
                groupRepository.getGroupsForNote(noteId),
            ) { note, groups ->
                // If multiple groups, pick the first one for single-assignment UI
                _uiState.update { current ->
                    current.copy(
                        isLoading = false,
                        note = note,
                        assignedGroup = groups.firstOrNull(),
                        lastSavedAt = note?.dateModified,
                        originalNote = note,
                        originalTitle = note?.title.orEmpty(),
                        originalContent = note?.content.orEmpty(),
                    )
                }
            }.collect()
        }
    }

    /**
     * For a stored note the change goes straight to the repository, and assignedGroup is not
     * changed here; it moves only when loadNote's groups flow emits. For an unsaved note the
     * choice stays in state and is linked when the note is first inserted. Example: with A
     * assigned, tapping B removes A and adds B, while tapping A only removes A.
     */
    fun toggleGroup(group: NoteGroup) {
        val currentNote = _uiState.value.note ?: return
        val currentGroup = _uiState.value.assignedGroup
        val isCurrentlyAssigned = currentGroup?.id == group.id

        if (currentNote.id > 0) {
            viewModelScope.launch {
                // The old group is removed first, so picking another replaces it; tapping the
                // currently assigned group only removes it.
                if (currentGroup != null) {
                    groupRepository.removeGroupFromNote(currentNote.id, currentGroup.id)
                }
                if (!isCurrentlyAssigned) {
                    groupRepository.addGroupToNote(currentNote.id, group.id)
                }
            }
        } else {
            val nextGroup = if (isCurrentlyAssigned) null else group
            _uiState.update { it.copy(assignedGroup = nextGroup) }
        }
    }

    /**
     * An unchanged title returns early so it doesn't restart the autosave debounce.
     */
    fun updateTitle(title: String) {
        val current = _uiState.value.note ?: return
        if (current.title == title) return
        _uiState.update { it.copy(note = current.copy(title = title)) }
        scheduleAutosave()
    }

    /**
     * Both sides are normalized before comparing, so editor callbacks that differ only in markup
     * that normalizes away cause no state change and no autosave. The note stores the normalized
     * content and the effective image URI.
     */
    fun updateEditorSnapshot(content: String, imageUri: String?) {
        val current = _uiState.value.note ?: return
        val normalizedContent = normalizeNoteHtml(content)
        val currentNormalizedContent = normalizeNoteHtml(current.content)
        val normalizedImageUri = resolveEffectiveImageUri(normalizedContent, imageUri)
        val currentEffectiveImageUri = resolveEffectiveImageUri(currentNormalizedContent, current.imageUri)
        if (currentNormalizedContent == normalizedContent && currentEffectiveImageUri == normalizedImageUri) return
        _uiState.update {
            it.copy(
                note = current.copy(
                    content = normalizedContent,
                    imageUri = normalizedImageUri,
                ),
            )
        }
        scheduleAutosave()
    }

    fun updateColor(color: String?) {
        val current = _uiState.value.note ?: return
        if (current.color == color) return
        _uiState.update { it.copy(note = current.copy(color = color)) }
        scheduleAutosave()
    }

    /**
     * A time at or before now only raises reminderInPastError. The note id comes from state when
     * it is positive; otherwise it falls back to the constructor noteId, which is 0 for a new
     * note. The reminder is stored before it is scheduled. If scheduling returns false, the stored
     * reminder is kept and the permission rationale flag is raised.
     */
    fun setReminder(timeMs: Long) {
        if (timeMs <= Clock.System.now().toEpochMilliseconds()) {
            _uiState.update {
                it.copy(reminderInPastError = true)
            }
            return
        }

        val noteIdForReminder = _uiState.value.note?.id?.takeIf { it > 0 } ?: noteId
        val title = _uiState.value.note?.title.orEmpty()

        viewModelScope.launch {
            reminderRepository.upsertReminder(noteIdForReminder, timeMs)
            val scheduled = reminderScheduler.schedule(
                noteId = noteIdForReminder,
                noteTitle = title,
                reminderTimeMs = timeMs,
            )
            if (!scheduled) {
                _uiState.update {
                    it.copy(showReminderPermissionRationale = true)
                }
            }
        }
    }

    /**
     * Uses the same id rule as setReminder; the stored reminder is deleted first, then the
     * scheduled one is cancelled.
     */
    fun clearReminder() {
        val noteIdForReminder = _uiState.value.note?.id?.takeIf { it > 0 } ?: noteId
        viewModelScope.launch {
            reminderRepository.deleteReminder(noteIdForReminder)
            reminderScheduler.cancel(noteIdForReminder)
        }
    }

    /**
     * Clears both reminder flags together, whichever one was shown.
     */
    fun dismissReminderRationale() {
        _uiState.update {
            it.copy(
                showReminderPermissionRationale = false,
                reminderInPastError = false,
            )
        }
    }

    /**
     * Resets the AI fields without cancelling aiJob; clearAiAssistant is the method that also
     * cancels.
     */
    fun openAiAssistant() {
        _uiState.update {
            it.copy(
                isEnhancing = false,
                aiPrompt = "",
                aiGeneratedText = null,
                aiErrorMessage = null,
            )
        }
    }

    fun updateAiPrompt(prompt: String) {
        _uiState.update { it.copy(aiPrompt = prompt) }
    }

    fun updateAiGeneratedText(text: String) {
        _uiState.update { it.copy(aiGeneratedText = text) }
    }

    /**
     * The prompt is trimmed and must have at least two words. The error text is set inside a
     * coroutine because getString suspends.
     */
    fun requestAiContent(editorHtml: String) {
        val prompt = _uiState.value.aiPrompt.trim()
        if (!prompt.hasAtLeastTwoWords()) {
            viewModelScope.launch {
                _uiState.update {
                    it.copy(aiErrorMessage = getString(Res.string.ai_enter_request))
                }
            }
            return
        }

        aiJob?.cancel()
        aiJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isEnhancing = true,
                    aiGeneratedText = null,
                    aiErrorMessage = null,
                )
            }
            try {
                val enhanced = sarvamTextEnhancer.generateNoteText(
                    request = prompt,
                    noteContext = editorHtml,
                )
                if (enhanced.isNotBlank()) {
                    _uiState.update {
                        it.copy(
                            isEnhancing = false,
                            aiGeneratedText = enhanced,
                            aiErrorMessage = null,
                        )
                    }
                } else {
                    // A blank result is thrown so it goes through the same error path as a failed
                    // call. Its message is the localized fallback, so that fallback is what gets
                    // shown.
                    throw IllegalStateException(getString(Res.string.failed_to_enhance_text))
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling a request, for example by a newer request, doesn't
                // show up as an error message.
                throw e
            } catch (e: Exception) {
                val fallbackMessage = getString(Res.string.failed_to_enhance_text)
                // An exception message is shown only if it is non-blank and doesn't look
                // technical. For example, "Unable to resolve host" falls back to the localized
                // failure text.
                val message = e.message?.takeIf { it.isNotBlank() }
                    ?.takeUnless(String::looksLikeTechnicalError)
                    ?: fallbackMessage
                _uiState.update {
                    it.copy(
                        isEnhancing = false,
                        aiErrorMessage = message,
                    )
                }
            }
        }
    }

    fun clearAiAssistant() {
        aiJob?.cancel()
        aiJob = null
        _uiState.update {
            it.copy(
                isEnhancing = false,
                aiPrompt = "",
                aiGeneratedText = null,
                aiErrorMessage = null,
            )
        }
    }

    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Cancels the pending debounce and saves at once. The save still goes through triggerSave, so
     * it won't run alongside an active save.
     */
    fun flushPendingAutosave() {
        autosaveJob?.cancel()
        autosaveJob = null
        triggerSave()
    }

    /**
     * Each edit restarts the 700 ms timer. Edits at 0, 300 and 600 ms lead to one save at about
     * 1300 ms.
     */
    private fun scheduleAutosave() {
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch {
            delay(700)
            triggerSave()
        }
    }

    private fun triggerSave() {
        // A request that arrives while a save is running doesn't start a second, concurrent save;
        // it only sets pendingSaveAfterCurrent.
        if (saveJob?.isActive == true) {
            pendingSaveAfterCurrent = true
            return
        }

        saveJob = viewModelScope.launch {
            performSaveIfNeeded()
            if (pendingSaveAfterCurrent) {
                pendingSaveAfterCurrent = false
                triggerSave()
            }
        }
    }

    /**
     * Works from one snapshot of state taken at the start. A note is skipped when its title is
     * blank and hasMeaningfulNoteContent is false. A new note is always saved otherwise. An
     * existing note is saved only if it differs from originalNote, or when there is no
     * originalNote.
     */
    private suspend fun performSaveIfNeeded() {
        val stateSnapshot = _uiState.value
        val note = stateSnapshot.note ?: return
        val hasMeaningfulContent = hasMeaningfulNoteContent(note.content)

        // Don't save an empty note
        if (note.title.isBlank() && !hasMeaningfulContent) return

        // Avoid saving an existing note that has no changes
        val shouldSave = note.id <= 0 ||
            stateSnapshot.originalNote?.let { note.hasPersistedChangesComparedTo(it) } ?: true
        if (!shouldSave) return

        val groupToSave = stateSnapshot.assignedGroup
        _uiState.update { it.copy(isSaving = true) }
        try {
            val now = Clock.System.now().toEpochMilliseconds()
            val normalizedContent = normalizeNoteHtml(note.content)
            val effectiveImageUri = resolveEffectiveImageUri(normalizedContent, note.imageUri)
            // The stored Long flags become booleans for the repository: 1L gives true, and any
            // other value gives false.
            val persistedNote = if (note.id > 0) {
                note.copy(
                    content = normalizedContent,
                    dateModified = now,
                    imageUri = effectiveImageUri,
                ).also {
                    noteRepository.updateNote(
                        id = it.id,
                        title = it.title,
                        content = it.content,
                        dateModified = it.dateModified,
                        imageUri = it.imageUri,
                        isFavorite = it.isFavorite == 1L,
                        isArchived = it.isArchived == 1L,
                        isPinned = it.isPinned == 1L,
                        color = it.color,
                        backgroundPattern = it.backgroundPattern,
                    )
                }
            } else {
                // Inserting the note and its group must not be interrupted halfway
                val newId = withContext(NonCancellable) {
                    val newId = noteRepository.insertNote(
                        title = note.title,
                        content = normalizedContent,
                        dateCreated = now,
                        dateModified = now,
                        imageUri = effectiveImageUri,
                        isFavorite = note.isFavorite == 1L,
                        isArchived = note.isArchived == 1L,
                        isPinned = note.isPinned == 1L,
                        color = note.color,
                        backgroundPattern = note.backgroundPattern,
                    )
                    if (groupToSave != null) {
                        groupRepository.addGroupToNote(newId, groupToSave.id)
                    }
                    newId
                }
                // Giving the note newId sends later saves to the update branch and re-keys the
                // upload collectors in init to the new id.
                note.copy(
                    id = newId,
                    dateCreated = now,
                    dateModified = now,
                    content = normalizedContent,
                    imageUri = effectiveImageUri,
                )
            }
            // Making the saved note the new originalNote means a later autosave with no further
            // edits returns early at the shouldSave check.
            _uiState.update {
                it.copy(
                    isSaving = false,
                    lastSavedAt = persistedNote.dateModified,
                    note = persistedNote,
                    originalNote = persistedNote,
                    originalTitle = persistedNote.title,
                    originalContent = persistedNote.content,
                )
            }
        } catch (e: Exception) {
            // isSaving is cleared on failure too. The exception message is shown, or the localized
            // fallback when there is none.
            _uiState.update {
                it.copy(isSaving = false, error = e.message ?: getString(Res.string.failed_to_save_note))
            }
        }
    }

    /**
     * Deletes by the constructor noteId. If the delete throws, the reminder is not cancelled and
     * the error is shown instead.
     */
    fun deleteNote() {
        viewModelScope.launch {
            try {
                noteRepository.deleteNote(noteId)
                reminderScheduler.cancel(noteId)
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message ?: getString(Res.string.failed_to_delete_note)) }
            }
        }
    }

    companion object
}
