/*
 * A no-argument callback that hands its captured UI state, query callback and search flag to
 * closeSearchMode when invoked.
 */
package com.torredex.notes.ui.screens

import androidx.compose.runtime.MutableState
import com.torredex.notes.ui.viewmodels.BrowseUiState

internal class ArchiveContentCloseSearchMode(private val uiState: BrowseUiState, private val onSearchQueryChange: (String) -> Unit, private val isSearchActive: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        closeSearchMode(uiState, onSearchQueryChange, isSearchActive)
    }
}
