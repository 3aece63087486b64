/*
 * Renders the archived notes of a BrowseViewModel: a top bar whose mode follows the view model's
 * selection state and a local search flag, a row of group filter chips, a staggered grid of the
 * filtered notes, and a confirmation dialog for deleting the selection. Every change to notes,
 * query, group or selection goes through the view model and comes back as a new uiState. Only the
 * search-open flag and the dialog flag live in this composable. ArchiveEmptyState fills the grid
 * when nothing matches.
 */
package com.torredex.notes.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Archive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.torredex.notes.database.Note
import com.torredex.notes.ui.components.LiquidButton
import com.torredex.notes.ui.viewmodels.BrowseViewModel
import org.jetbrains.compose.resources.stringResource
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.all_notes
import ralsara.composeapp.generated.resources.archive
import ralsara.composeapp.generated.resources.delete_selected_notes
import ralsara.composeapp.generated.resources.no_archived_notes
import ralsara.composeapp.generated.resources.search_notes
import ralsara.composeapp.generated.resources.selected_count

/**
 * Shown in the archive grid when no archived note matches.
 */
@Composable
internal fun ArchiveEmptyState(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a minimum height such as the grid's 360 dp applies
    // before the full width and padding. The centred arrangement then places the icon and text in
    // the middle of that height.
    Column(
        modifier = modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A null description marks the icon as decorative; the text below carries the message.
        Icon(
            imageVector = Icons.Rounded.Archive,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(56.dp)
        )
        Text(
            text = stringResource(Res.string.no_archived_notes),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 12.dp)
        )
    }
}

/**
 * The archived notes, with search, a group filter and selection to unarchive, pin or delete.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun ArchiveScreen(
    viewModel: BrowseViewModel,
    onNoteOpen: (Long) -> Unit,
    onBack: () -> Unit,
    sharedTransitionScope: SharedTransitionScope,
    animatedContentScope: AnimatedContentScope,
) {
    val uiState by viewModel.uiState.collectAsState()
    // Held as a MutableState object rather than a delegate, so the object itself can be passed to
    // the close-search handler below as well as set by the search button.
    val isSearchActive = remember { mutableStateOf(false) }
    var isDeleteDialogOpen by remember { mutableStateOf(false) }
    // One backdrop is created per screen and given to every group chip.
    val backdrop = rememberLayerBackdrop()
    // Selection wins over search. If the search bar is open and selection mode starts, the
    // selection bar replaces it, and because isSearchActive stays true, the search bar comes back
    // when selection ends.
    val topBarMode = when {
        uiState.isSelectionMode -> ArchiveTopBarMode.Selection
        isSearchActive.value -> ArchiveTopBarMode.Search
        else -> ArchiveTopBarMode.Default
    }
    // Built on each composition from the current state, the search callback and the flag, and used
    // as the close icon's click handler in Search mode.
    val closeSearch = ArchiveContentCloseSearchMode(uiState, viewModel::search, isSearchActive)

    // Surface sets the content colour for the texts and cards inside.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                when (topBarMode) {
                    ArchiveTopBarMode.Default -> {
                        IconButton(onClick = onBack, content = ArchiveScreenSingletons.backIcon)
                        Text(
                            text = stringResource(Res.string.archive),
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        // Opening search only sets the local flag. The field then shows whatever
                        // query the view model currently holds.
                        LiquidButton(
                            onClick = { isSearchActive.value = true },
                            content = ArchiveScreenSingletons.searchButtonIcon
                        )
                    }
                    ArchiveTopBarMode.Search -> {
                        IconButton(onClick = closeSearch, content = ArchiveScreenSingletons.closeSearchIcon)
                        // The field has no local text state: each keystroke goes to
                        // viewModel.search, and the field shows the query only once it comes back
                        // in uiState.
                        OutlinedTextField(
                            value = uiState.searchQuery,
                            onValueChange = viewModel::search,
                            placeholder = { Text(stringResource(Res.string.search_notes)) },
                            leadingIcon = ArchiveScreenSingletons.searchFieldIcon,
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    ArchiveTopBarMode.Selection -> {
                        IconButton(
                            onClick = viewModel::exitSelectionMode,
                            content = ArchiveScreenSingletons.exitSelectionIcon
                        )
                        // The title is the selected_count string formatted with the number of
                        // selected note ids.
                        Text(
                            text = stringResource(Res.string.selected_count, uiState.selectedNoteIds.size),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(
                            onClick = viewModel::unarchiveSelectedNotes,
                            content = ArchiveScreenSingletons.unarchiveIcon
                        )
                        IconButton(onClick = viewModel::pinSelectedNotes, content = ArchiveScreenSingletons.pinIcon)
                        // Delete only opens the confirmation dialog; nothing is removed until its
                        // confirm button runs.
                        IconButton(onClick = { isDeleteDialogOpen = true }, content = ArchiveScreenSingletons.deleteIcon)
                    }
                }
            }

            // The chip row is composed only when groups exist. Its first item is the all-notes
            // chip, selected while no group is chosen, so group index i sits at row position i +
            // 1.
            if (uiState.groups.isNotEmpty()) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item {
                        LiquidGroupChip(
                            backdrop = backdrop,
                            text = stringResource(Res.string.all_notes),
                            icon = null,
                            selected = uiState.selectedGroup == null,
                            onClick = { viewModel.setGroup(null) }
                        )
                    }
                    // There is one item per group. contentType and the item body both read
                    // uiState.groups by index, and viewModel.setGroup is passed down as each
                    // chip's selection handler.
                    items(
                        count = uiState.groups.size,
                        contentType = ArchiveGroupContentType(ArchiveGroupNoContentType, uiState.groups)
                    ) { index ->
                        ArchiveGroupFilterItem(index, uiState.groups, uiState.selectedGroup, viewModel::setGroup, backdrop)
                    }
                }
            }

            val notes = uiState.filteredNotes
            // The item body is built once per composition from the notes and callbacks. It is then
            // called with each item's scope and index, so all grid items share one function
            // object.
            val noteItemContent = NoteGridItemContent(
                notes,
                uiState,
                viewModel::toggleNoteSelection,
                onNoteOpen,
                viewModel::enterSelectionMode,
                sharedTransitionScope,
                animatedContentScope
            )
            // Adaptive(220.dp) fits as many columns as leave each at least 220 dp wide, so a wider
            // screen gets more columns rather than wider cards.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Adaptive(220.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalItemSpacing = 12.dp
            ) {
                // The empty state appears only once loading has finished, so an archive still
                // loading shows an empty grid instead of the no-archived-notes message. It spans
                // the full line across all columns.
                if (notes.isEmpty() && !uiState.isLoading) {
                    item(span = StaggeredGridItemSpan.FullLine, content = ArchiveScreenSingletons.emptyStateItem)
                }
                // Keys come from note ids, so an item keeps its state when notes before it are
                // removed; the key lambda casts each item to Note.
                items(
                    count = notes.size,
                    key = NoteGridItemKey({ (it as Note).id }, notes),
                    contentType = NoteGridItemType(notes)
                ) { index ->
                    noteItemContent(this, index)
                }
            }
        }
    }

    // Confirming deletes the selected notes and closes the dialog. Dismissing or pressing Cancel
    // only closes it, leaving the selection as it was.
    if (isDeleteDialogOpen) {
        AlertDialog(
            onDismissRequest = { isDeleteDialogOpen = false },
            text = { Text(stringResource(Res.string.delete_selected_notes)) },
            // The dialog gives its buttons the primary colour, which can't be read on the primary
            // glass; the label takes the dialog's own text colour.
            confirmButton = {
                CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
                    LiquidButton(
                        onClick = {
                            viewModel.deleteSelectedNotes()
                            isDeleteDialogOpen = false
                        },
                        content = ArchiveScreenSingletons.deleteButtonText
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { isDeleteDialogOpen = false },
                    content = ArchiveScreenSingletons.cancelButtonText
                )
            }
        )
    }
}
