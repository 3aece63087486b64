package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.BrowseViewModel

suspend fun selectBrowseGroup(browseArgs: Screen.Browse, viewModel: BrowseViewModel) {
    // With no groupId in the route, selectGroupById is never called.
    if (browseArgs.groupId != null) {
        viewModel.selectGroupById(browseArgs.groupId)
    }
}
