/*
 * Leaves a friend's screen for CircleHome when that same friend is removed. Every other event is
 * ignored, including the removal of a different friend.
 */
package com.torredex.notes.ui.navigation

import androidx.navigation.NavHostController

import com.torredex.notes.ui.viewmodels.CircleEvent

import kotlinx.coroutines.flow.FlowCollector

class CircleFriendRemovedCollector(
    private val route: Screen.CircleFriend,
    private val navController: NavHostController
) : FlowCollector<CircleEvent> {
    override suspend fun emit(event: CircleEvent) {
        if (event is CircleEvent.FriendRemoved && event.friendId == route.friendId) {
            navController.navigate(Screen.CircleHome) {
                popUpTo(Screen.CircleHome) { inclusive = false }
                // Reuses CircleHome if it is already on top instead of stacking a second copy.
                launchSingleTop = true
            }
        }
    }
}
