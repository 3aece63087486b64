package com.torredex.notes.ui.navigation

import androidx.navigation.NavHostController
import com.torredex.notes.ui.viewmodels.CircleViewModel

/**
 * One-shot collector for [CircleViewModel.events]. Auto-navigates to the new
 * friend after an accepted request.
 */
internal class CircleEventsEffect(
  private val circleViewModel: CircleViewModel,
  private val navController: NavHostController,
) {

  suspend operator fun invoke() {
    // Suspends while events keeps emitting; only accepted RequestHandled events cause navigation.
    circleViewModel.events.collect(
      RequestHandledCollector(navController = navController)
    )
  }
}
