/*
 * Asks the view model to load the previewed note using the route's noteId and direction.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

suspend fun loadCircleNotePreview(circleViewModel: CircleViewModel, route: Screen.CircleNotePreview) {
    circleViewModel.loadNote(route.noteId, route.direction)
}
