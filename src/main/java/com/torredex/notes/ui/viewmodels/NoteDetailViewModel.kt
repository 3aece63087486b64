package com.torredex.notes.ui.viewmodels

import com.torredex.notes.database.Note
import com.torredex.notes.ui.common.deriveLatestImageUri
import com.torredex.notes.ui.common.normalizeNoteHtml

/**
 * Keeps local edits only for the same saved note (id above zero) when the incoming copy differs
 * and the current note already changed from originalNote. Any null yields false.
 */
private fun NoteDetailUiState.shouldPreserveEditingState(incomingNote: Note?): Boolean {
    val currentNote = note ?: return false
    val persistedIncomingNote = incomingNote ?: return false
    if (currentNote.id <= 0L || currentNote.id != persistedIncomingNote.id) return false
    if (currentNote == persistedIncomingNote) return false

    return originalNote?.let { original ->
        currentNote.hasPersistedChangesComparedTo(original)
    } == true
}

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
 * Blank values count as absent. A blank derived URI falls back to the trimmed imageUri, and a
 * blank fallback gives null.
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
 * Example: "  buy   milk " counts as two words.
 */
private fun String.hasAtLeastTwoWords(): Boolean =
    trim().split(Regex("\\s+")).count { it.isNotBlank() } >= 2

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
