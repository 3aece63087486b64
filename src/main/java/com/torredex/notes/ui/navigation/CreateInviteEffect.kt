/*
 * Calls CircleViewModel.createInvite from a suspend invoke, so a coroutine-based side effect can
 * run it.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

/**
 * One-shot createInvite call.
 */
internal class CreateInviteEffect(
  private val circleViewModel: CircleViewModel,
) {

  suspend operator fun invoke() {
    circleViewModel.createInvite()
  }
}
