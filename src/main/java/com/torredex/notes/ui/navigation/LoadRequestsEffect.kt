/*
 * Calls CircleViewModel.loadRequests from a suspend invoke, so a coroutine-based side effect can
 * run it.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

/**
 * One-shot load of friend requests.
 */
internal class LoadRequestsEffect(
  private val circleViewModel: CircleViewModel,
) {

  suspend operator fun invoke() {
    circleViewModel.loadRequests()
  }
}
