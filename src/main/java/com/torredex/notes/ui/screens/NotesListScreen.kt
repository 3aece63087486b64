/*
 * Builds the notes tab from the BrowseViewModel and SyncViewModel state, plus local remembered
 * flags for search, the sort menu, the group sheets and the delete dialog. Those flags and the
 * selection mode from uiState choose one of three top-bar layouts. Below the bar, a row of group
 * chips sets the group filter, and a staggered grid shows uiState.filteredNotes through
 * NoteGridItemContent, keyed by note id. User actions are forwarded to view-model methods. The
 * delete dialog and the two group sheets are composed after the Surface, each shown only while its
 * flag is true.
 */
package com.torredex.notes.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Archive
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.torredex.notes.data.NoteSortOption
import com.torredex.notes.ui.components.LiquidButton
import com.torredex.notes.ui.components.LiquidButtonType
import com.torredex.notes.ui.components.LiquidDropdownMenu
import com.torredex.notes.ui.components.ProfileAvatar
import com.torredex.notes.ui.navigation.LocalAddNoteTutorialOverlayController
import com.torredex.notes.ui.viewmodels.BrowseUiState
import com.torredex.notes.ui.viewmodels.BrowseViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.add_group
import ralsara.composeapp.generated.resources.all_notes
import ralsara.composeapp.generated.resources.archive
import ralsara.composeapp.generated.resources.cancel
import ralsara.composeapp.generated.resources.clear_search
import ralsara.composeapp.generated.resources.close_search
import ralsara.composeapp.generated.resources.delete
import ralsara.composeapp.generated.resources.delete_selected_notes
import ralsara.composeapp.generated.resources.edit_groups
import ralsara.composeapp.generated.resources.exit_selection
import ralsara.composeapp.generated.resources.new_note_in_group
import ralsara.composeapp.generated.resources.notes
import ralsara.composeapp.generated.resources.pin_unpin
import ralsara.composeapp.generated.resources.premium
import ralsara.composeapp.generated.resources.profile_title
import ralsara.composeapp.generated.resources.search
import ralsara.composeapp.generated.resources.search_notes
import ralsara.composeapp.generated.resources.selected_count
import ralsara.composeapp.generated.resources.sort
import ralsara.composeapp.generated.resources.sort_last_edited_asc
import ralsara.composeapp.generated.resources.sort_last_edited_desc
import ralsara.composeapp.generated.resources.sort_title_asc
import ralsara.composeapp.generated.resources.sort_title_desc

/**
 * The list order is the order in the sort menu, and the entry equal to uiState.sortOption gets a
 * check mark. An option not listed here is not offered in the menu.
 */
private val sortOptionLabels: List<Pair<NoteSortOption, StringResource>> = listOf(
    NoteSortOption.LAST_EDITED_DESC to Res.string.sort_last_edited_desc,
    NoteSortOption.LAST_EDITED_ASC to Res.string.sort_last_edited_asc,
    NoteSortOption.TITLE_ASC to Res.string.sort_title_asc,
    NoteSortOption.TITLE_DESC to Res.string.sort_title_desc,
)

/**
 * Leaves search: a non-empty query is cleared, so the full list comes back, and the search bar
 * closes.
 */
internal fun closeSearchMode(
    uiState: BrowseUiState,
    onSearchQueryChange: (String) -> Unit,
    isSearchActive: MutableState<Boolean>,
) {
    // With a query such as "abc", the search callback first receives an empty query and then the
    // bar closes. With no query, the callback is not called at all.
    if (uiState.searchQuery.isNotEmpty()) {
        onSearchQueryChange("")
    }
    isSearchActive.value = false
}

/**
 * The Notes tab: the notes in the chosen sort (pinned first), a search bar, group filter chips
 * with group add/edit sheets, and multi-selection to pin, archive or delete notes. With no notes
 * at all, the add-note tutorial points at the Add tab.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun NotesListScreen(
    viewModel: BrowseViewModel,
    syncViewModel: SyncViewModel,
    onNoteClick: (Long) -> Unit,
    onProfileClick: () -> Unit,
    onSubscriptionClick: () -> Unit,
    isPremium: Boolean,
    sharedTransitionScope: SharedTransitionScope,
    animatedContentScope: AnimatedContentScope,
) {
    // Both flows are collected here, so any change in either state recomposes the whole screen.
    val uiState by viewModel.uiState.collectAsState()
    val syncUiState by syncViewModel.uiState.collectAsState()
    // Kept as a MutableState object rather than a delegated var, because closeSearchMode takes the
    // state itself and writes false into it.
    val isSearchActive = remember { mutableStateOf(false) }
    // These flags are remembered locally. They survive recomposition, but the view model never
    // sees them.
    var isSortMenuOpen by remember { mutableStateOf(false) }
    var isAddGroupSheetOpen by remember { mutableStateOf(false) }
    var isEditGroupsSheetOpen by remember { mutableStateOf(false) }
    var isDeleteDialogOpen by remember { mutableStateOf(false) }
    // One backdrop is shared by every group chip, including the chips drawn by the group item
    // content.
    val backdrop = rememberLayerBackdrop()

    // Selection is checked first. If selection starts while search is open, the selection bar
    // replaces the search bar, but isSearchActive stays true, so search returns once selection
    // ends.
    val topBarMode = when {
        uiState.isSelectionMode -> NotesTopBarMode.Selection
        isSearchActive.value -> NotesTopBarMode.Search
        else -> NotesTopBarMode.Default
    }

    // With no notes at all, the tutorial overlay shows the empty state and points at Add.
    val addNoteTutorialOverlayController = LocalAddNoteTutorialOverlayController.current
    // The isLoading check keeps the tutorial hidden during the first load, while notes is still
    // empty. The test uses notes, not filteredNotes, so an empty search result or an empty group
    // does not show the tutorial.
    val showTutorial = !uiState.isLoading && uiState.notes.isEmpty()
    // Runs again on every change of showTutorial or of the controller. With no controller, nothing
    // happens.
    LaunchedEffect(addNoteTutorialOverlayController, showTutorial) {
        addNoteTutorialOverlayController?.updateVisibility(showTutorial)
    }
    // Keyed on the controller alone, so the effect is recreated when the controller changes and
    // disposed when the screen leaves composition.
    DisposableEffect(addNoteTutorialOverlayController) {
        NotesListContentDisposable(addNoteTutorialOverlayController)
    }

    // Surface sets the content colour for the texts and cards inside.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize()) {
            // In each mode, the weighted child (title, search field or selection count) takes the
            // width left over by the fixed-size buttons.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                when (topBarMode) {
                    NotesTopBarMode.Default -> {
                        Text(
                            text = stringResource(Res.string.notes),
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        // Only opens the bar; any existing query in uiState is kept.
                        IconButton(onClick = { isSearchActive.value = true }) {
                            Icon(Icons.Rounded.Search, contentDescription = stringResource(Res.string.search))
                        }
                        Box {
                            IconButton(onClick = { isSortMenuOpen = true }) {
                                Icon(Icons.AutoMirrored.Rounded.Sort, contentDescription = stringResource(Res.string.sort))
                            }
                            LiquidDropdownMenu(
                                expanded = isSortMenuOpen,
                                onDismissRequest = { isSortMenuOpen = false }
                            ) {
                                // Choosing an option sends it to the view model and closes the
                                // menu. The check mark follows uiState.sortOption, so it moves
                                // only once the new state arrives.
                                sortOptionLabels.forEach { (option, label) ->
                                    DropdownMenuItem(
                                        text = { Text(stringResource(label)) },
                                        onClick = {
                                            viewModel.updateSortOption(option)
                                            isSortMenuOpen = false
                                        },
                                        trailingIcon = if (option == uiState.sortOption) {
                                            { Icon(Icons.Rounded.Check, contentDescription = null) }
                                        } else {
                                            null
                                        }
                                    )
                                }
                            }
                        }
                        IconButton(onClick = { isEditGroupsSheetOpen = true }) {
                            Icon(Icons.Rounded.Edit, contentDescription = stringResource(Res.string.edit_groups))
                        }
                        // Premium is never active on the desktop, so this stays shown there.
                        if (!isPremium) {
                            LiquidButton(onClick = onSubscriptionClick, type = LiquidButtonType.Primary) {
                                Text(stringResource(Res.string.premium))
                            }
                        }
                        val profileLabel = stringResource(Res.string.profile_title)
                        // The clip comes before clickable, so the touch feedback is drawn inside
                        // the circle rather than the square box.
                        Box(
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .clip(CircleShape)
                                .clickable(onClickLabel = profileLabel, onClick = onProfileClick)
                        ) {
                            ProfileAvatar(syncUiState = syncUiState, size = 36.dp, isPremium = isPremium)
                        }
                    }
                    NotesTopBarMode.Search -> {
                        // Closing clears any query through viewModel::search, so the grid shows
                        // all notes again.
                        IconButton(onClick = { closeSearchMode(uiState, viewModel::search, isSearchActive) }) {
                            Icon(Icons.Rounded.Close, contentDescription = stringResource(Res.string.close_search))
                        }
                        // Each keystroke goes straight to viewModel.search. The field displays
                        // uiState.searchQuery, so the text changes only once the view model
                        // updates it.
                        OutlinedTextField(
                            value = uiState.searchQuery,
                            onValueChange = viewModel::search,
                            placeholder = { Text(stringResource(Res.string.search_notes)) },
                            leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                            trailingIcon = if (uiState.searchQuery.isNotEmpty()) {
                                {
                                    // Clears the query but keeps the bar open, unlike the close
                                    // button on the left.
                                    IconButton(onClick = { viewModel.search("") }) {
                                        Icon(Icons.Rounded.Close, contentDescription = stringResource(Res.string.clear_search))
                                    }
                                }
                            } else {
                                null
                            },
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    NotesTopBarMode.Selection -> {
                        // Once isSelectionMode turns false, topBarMode falls back to Search or
                        // Default, depending on isSearchActive.
                        IconButton(onClick = viewModel::exitSelectionMode) {
                            Icon(Icons.Rounded.Close, contentDescription = stringResource(Res.string.exit_selection))
                        }
                        // The count is formatted from the number of selected ids, so three
                        // selected notes fill in 3.
                        Text(
                            text = stringResource(Res.string.selected_count, uiState.selectedNoteIds.size),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f)
                        )
                        // Pin and archive run at once, with no confirmation; only delete asks
                        // first.
                        IconButton(onClick = viewModel::pinSelectedNotes) {
                            Icon(Icons.Rounded.PushPin, contentDescription = stringResource(Res.string.pin_unpin))
                        }
                        IconButton(onClick = viewModel::archiveSelectedNotes) {
                            Icon(Icons.Rounded.Archive, contentDescription = stringResource(Res.string.archive))
                        }
                        // Only opens the confirmation dialog composed after the Surface; nothing
                        // is deleted here.
                        IconButton(onClick = { isDeleteDialogOpen = true }) {
                            Icon(
                                Icons.Rounded.Delete,
                                contentDescription = stringResource(Res.string.delete),
                                tint = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                }
            }

            // Rebuilt on every recomposition, so the chips always use the current groups and
            // state. viewModel::setGroup handles a tap on a group chip.
            val groupItemContent = NotesListContentItem(uiState.groups, uiState, backdrop, viewModel::setGroup)
            // Group filter: all notes, each group, then adding a group and, with a group chosen, a
            // new note in it.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // This chip counts as selected whenever no group is chosen, and tapping it resets
                // the filter to null.
                item {
                    LiquidGroupChip(
                        backdrop = backdrop,
                        text = stringResource(Res.string.all_notes),
                        icon = null,
                        selected = uiState.selectedGroup == null,
                        onClick = { viewModel.setGroup(null) }
                    )
                }
                // Group chips take indices 0 until groups.size and carry no keys, so they are
                // identified by position. Their content type comes from NotesListNoContentType,
                // which returns null for every group.
                items(
                    count = uiState.groups.size,
                    contentType = NotesListContentItemType(NotesListNoContentType, uiState.groups)
                ) { index ->
                    with(groupItemContent) { invoke(index) }
                }
                item {
                    LiquidGroupChip(
                        backdrop = backdrop,
                        text = stringResource(Res.string.add_group),
                        icon = Icons.Rounded.Add,
                        selected = false,
                        onClick = { isAddGroupSheetOpen = true }
                    )
                }
                // Shown only while a group is selected. Its id is passed together with onNoteClick
                // to createNoteInGroup.
                uiState.selectedGroup?.let { group ->
                    item {
                        LiquidGroupChip(
                            backdrop = backdrop,
                            text = stringResource(Res.string.new_note_in_group),
                            icon = Icons.Rounded.Add,
                            selected = false,
                            onClick = { viewModel.createNoteInGroup(group.id, onNoteClick) }
                        )
                    }
                }
            }

            // The same list feeds the item content, the keys and the content type, so an index
            // means the same note in all three.
            val notes = uiState.filteredNotes
            val noteItemContent = NoteGridItemContent(
                notes,
                uiState,
                viewModel::toggleNoteSelection,
                onNoteClick,
                viewModel::enterSelectionMode,
                sharedTransitionScope,
                animatedContentScope
            )
            // Adaptive(220.dp) fits as many columns as the width allows. A 760 dp screen leaves
            // 728 dp after padding, which holds 3 columns of 220 dp plus two 12 dp gaps (684 dp),
            // and the columns then stretch to share the rest. The 128 dp bottom padding lets the
            // last cards scroll up past the bottom edge.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Adaptive(220.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 128.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalItemSpacing = 12.dp
            ) {
                // Keys are note ids, so a card keeps its remembered state when notes move through
                // sorting or filtering. The cast holds because notes is the List<Note> also given
                // to NoteGridItemContent. NoteGridItemType gives every cell a null content type.
                items(
                    count = notes.size,
                    key = NoteGridItemKey({ (it as com.torredex.notes.database.Note).id }, notes),
                    contentType = NoteGridItemType(notes)
                ) { index ->
                    noteItemContent(this, index)
                }
            }
        }
    }

    // Confirm deletes through the view model and then closes. Dismissing or Cancel closes the
    // dialog without deleting.
    if (isDeleteDialogOpen) {
        AlertDialog(
            onDismissRequest = { isDeleteDialogOpen = false },
            text = { Text(stringResource(Res.string.delete_selected_notes)) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteSelectedNotes()
                    isDeleteDialogOpen = false
                }) {
                    // The error colour marks the destructive action, matching the tint of the
                    // delete icon in the selection bar.
                    Text(stringResource(Res.string.delete), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { isDeleteDialogOpen = false }) {
                    Text(stringResource(Res.string.cancel))
                }
            }
        )
    }

    // The sheet only receives addGroup. Closing is left to onDismiss, which resets the flag.
    if (isAddGroupSheetOpen) {
        AddGroupSheet(
            onDismiss = { isAddGroupSheetOpen = false },
            onAddGroup = viewModel::addGroup
        )
    }

    if (isEditGroupsSheetOpen) {
        // groupIdsWithNotes is passed along with the groups, so the sheet gets both lists. Renames
        // and deletes go straight to the view model.
        EditGroupsSheet(
            groups = uiState.groups,
            groupIdsWithNotes = uiState.groupIdsWithNotes,
            onRenameGroup = viewModel::updateGroup,
            onDeleteGroup = viewModel::deleteGroup,
            onDismiss = { isEditGroupsSheetOpen = false }
        )
    }
}
