/*
 * Opens the CircleFriend screen for an accepted request's friend, and ignores every other event.
 */
package com.torredex.notes.ui.navigation

import androidx.navigation.NavHostController
import com.torredex.notes.ui.viewmodels.CircleEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Like [RequestHandledCollector], but navigates with launchSingleTop = true.
 */
internal class RequestHandledSingleTopCollector(
  private val navController: NavHostController,
) : FlowCollector<CircleEvent> {
  override suspend fun emit(event: CircleEvent) {
    if (event is CircleEvent.RequestHandled && event.accepted) {
      navController.navigate(Screen.CircleFriend(event.friendId)) {
        // Entries above CircleHome are popped and CircleHome itself stays, because inclusive keeps
        // its default of false.
        popUpTo(Screen.CircleHome)
        // If that CircleFriend entry is already on top, it is reused instead of a second copy
        // being pushed.
        launchSingleTop = true
      }
    }
  }
}
