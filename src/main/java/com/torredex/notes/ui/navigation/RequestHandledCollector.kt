package com.torredex.notes.ui.navigation

import androidx.navigation.NavHostController
import com.torredex.notes.ui.viewmodels.CircleEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Auto-navigates to the new friend on RequestHandled(accepted = true),
 * popping back to CircleHome.
 */
internal class RequestHandledCollector(
  private val navController: NavHostController,
) : FlowCollector<CircleEvent> {
  override suspend fun emit(event: CircleEvent) {
    // Rejected requests and all other event types cause no navigation.
    if (event is CircleEvent.RequestHandled && event.accepted) {
      navController.navigate(Screen.CircleFriend(event.friendId)) {
        // Without inclusive, CircleHome stays on the back stack, so back returns there.
        popUpTo(Screen.CircleHome)
      }
    }
  }
}
