/*
 * Runs the CircleFriend screen's event handling: invoking it passes each CircleViewModel event to
 * a CircleFriendRemovedCollector built for this route.
 */
package com.torredex.notes.ui.navigation

import androidx.navigation.NavHostController
import com.torredex.notes.ui.viewmodels.CircleViewModel

/**
 * Side effects for CircleFriend: collects [CircleViewModel.events] for the
 * given route.
 */
internal class CircleFriendEventsEffect(
  private val circleViewModel: CircleViewModel,
  private val route: Screen.CircleFriend,
  private val navController: NavHostController,
) {

  suspend operator fun invoke() {
    // Suspends until the events flow completes or the calling coroutine is cancelled.
    circleViewModel.events.collect(
      CircleFriendRemovedCollector(
        route = route,
        navController = navController,
      )
    )
  }
}
