/*
 * Asks the circle view model to load the conversation for the compose route's friendId.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

suspend fun loadCircleCompose(circleViewModel: CircleViewModel, route: Screen.CircleCompose) {
    circleViewModel.loadConversation(route.friendId)
}
