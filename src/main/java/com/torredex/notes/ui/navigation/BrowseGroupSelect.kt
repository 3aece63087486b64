package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.BrowseViewModel
import kotlinx.coroutines.flow.first

suspend fun selectBrowseGroup(browseArgs: Screen.Browse, viewModel: BrowseViewModel) {
    // With no groupId in the route, selectGroupById is never called.
    if (browseArgs.groupId != null) {
        // Waits for the first load, since selectGroupById ignores an id not yet in the groups.
        viewModel.uiState.first { !it.isLoading }
        viewModel.selectGroupById(browseArgs.groupId)
    }
}
