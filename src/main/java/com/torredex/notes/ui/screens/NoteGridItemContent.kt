/*
 * Renders one note of the staggered grid from its index. The note's colour, selection state, image
 * count and preview image are derived and passed to NoteCard. Taps are routed by the selection
 * mode held in uiState. The screen builds one instance per recomposition with the filtered notes
 * and calls it once for each grid cell.
 */
package com.torredex.notes.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torredex.notes.database.Note
import com.torredex.notes.ui.common.countNoteImages
import com.torredex.notes.ui.common.deriveLatestImageUri
import com.torredex.notes.ui.components.NoteCard
import com.torredex.notes.ui.navigation.toComposeColor
import com.torredex.notes.ui.theme.adaptForDarkMode
import com.torredex.notes.ui.viewmodels.BrowseUiState

/**
 * Holds the list and the state it was built with. Because the screen rebuilds it on each
 * recomposition, uiState here always belongs to the same pass as items.
 */
class NoteGridItemContent(private val items: List<Note>, private val uiState: BrowseUiState, private val onToggleNoteSelection: (Long) -> Unit, private val onNoteClick: (Long) -> Unit, private val onEnterSelectionMode: (Long) -> Unit, private val sharedTransitionScope: SharedTransitionScope, private val animatedVisibilityScope: AnimatedVisibilityScope) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // The grid's count is items.size, so index stays in range.
        val note = this.items[index]
        // A note without a color gets a null background. A set color is parsed and then adapted
        // for dark mode.
        val noteBackgroundColor = note.color?.let { it.toComposeColor()?.adaptForDarkMode() }
        val isSelected = this.uiState.selectedNoteIds.contains(note.id)
        // Recounts only when the content changes, not on every recomposition.
        val imageCount = remember(note.content) { countNoteImages(note.content) }
        // Falls back to the stored imageUri when no image can be derived from the content.
        val previewImageUri = remember(note.content, note.imageUri) { deriveLatestImageUri(note.content) ?: note.imageUri }
        // A tap toggles the note while selecting and opens it otherwise. extraImageCount counts
        // the images beyond the preview: 3 images give 2, and 0 images give -1, which is raised to
        // 0. isPinned is stored as a Long, and 1 means pinned.
        NoteCard(title = note.title, description = note.content, date = note.dateModified, onClick = {
                if (this.uiState.isSelectionMode) {
                    this.onToggleNoteSelection(note.id)
                } else {
                    this.onNoteClick(note.id)
                }
            }, onLongClick = {
                if (!this.uiState.isSelectionMode) {
                    // While selecting, a long press has no effect; taps toggle instead.
                    this.onEnterSelectionMode(note.id)
                }
            }, noteId = note.id, imageUri = previewImageUri, extraImageCount = (imageCount - 1).coerceAtLeast(0), backgroundColor = noteBackgroundColor, isPinned = note.isPinned == 1L, isSelected = isSelected, hasReminder = this.uiState.noteReminderSet.contains(note.id), sharedTransitionScope = this.sharedTransitionScope, animatedVisibilityScope = this.animatedVisibilityScope)
    }
}
