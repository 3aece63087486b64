package com.torredex.notes.ui.navigation

import androidx.navigation.NavHostController
import com.torredex.notes.ui.viewmodels.CircleViewModel

/**
 * One-shot collector for [CircleViewModel.events] on the InvitePreview screen.
 * Mirrors [CircleEventsEffect] but navigates with `launchSingleTop = true`.
 */
internal class CircleInviteEventsEffect(
  private val circleViewModel: CircleViewModel,
  private val navController: NavHostController,
) {

  suspend operator fun invoke() {
    // Suspends until events completes or the caller's coroutine is cancelled.
    circleViewModel.events.collect(
      RequestHandledSingleTopCollector(navController = navController)
    )
  }
}
