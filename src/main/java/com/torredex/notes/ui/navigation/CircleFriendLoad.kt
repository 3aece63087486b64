/*
 * Asks the circle view model to load the conversation for the friend route's friendId.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

suspend fun loadCircleFriend(circleViewModel: CircleViewModel, route: Screen.CircleFriend) {
    circleViewModel.loadConversation(route.friendId)
}
