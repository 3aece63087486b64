/*
 * Renders the group chip for one lazy-list index and marks it selected when its id matches the UI
 * state's selected group.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.kyant.backdrop.backdrops.LayerBackdrop
import com.torredex.notes.database.NoteGroup
import com.torredex.notes.ui.common.availableIcons
import com.torredex.notes.ui.viewmodels.BrowseUiState

internal data class NotesListContentItem(
    val items: List<NoteGroup>,
    val uiState: BrowseUiState,
    val backdrop: LayerBackdrop,
    val onSetGroup: (NoteGroup) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val group = items[index]
        // Compares ids rather than whole objects, so a null selected group leaves every chip
        // unselected.
        val isSelected = uiState.selectedGroup?.id == group.id
        val groupIcon =
            group.iconName?.let { availableIcons[it] }
        LiquidGroupChip(
            backdrop,
            group.name,
            groupIcon,
            isSelected,
            { onSetGroup(group) },
            Modifier,
            false,
        )
    }

}
