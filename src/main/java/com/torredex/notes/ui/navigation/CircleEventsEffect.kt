/*
 * Turns circle view model events into navigation. collectCircleEvents acts only on NoteSent, while
 * CircleEventsEffect hands every event to a RequestHandledCollector. Both suspend while they
 * collect, so each needs its own coroutine.
 */
package com.torredex.notes.ui.navigation

import androidx.navigation.NavHostController

import com.torredex.notes.ui.viewmodels.CircleEvent
import com.torredex.notes.ui.viewmodels.CircleViewModel

suspend fun collectCircleEvents(circleViewModel: CircleViewModel, navController: NavHostController) {
    circleViewModel.events.collect { event ->
        when (event) {
            is CircleEvent.NoteSent -> {
                // This pops everything above CircleHome, so going back from the friend screen
                // lands on CircleHome when it is in the stack.
                navController.navigate(
                    Screen.CircleFriend(event.friendId, "sent")
                ) { popUpTo(Screen.CircleHome) }
            }
            else -> Unit
        }
    }
}

/**
 * One-shot collector for [CircleViewModel.events]. Auto-navigates to the new
 * friend after an accepted request.
 */
internal class CircleEventsEffect(
  private val circleViewModel: CircleViewModel,
  private val navController: NavHostController,
) {

  suspend operator fun invoke() {
    circleViewModel.events.collect(
      RequestHandledCollector(navController = navController)
    )
  }
}
