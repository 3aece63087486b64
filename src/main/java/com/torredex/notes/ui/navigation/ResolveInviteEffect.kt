package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

/**
 * One-shot resolveInvite on entry to the InvitePreview screen.
 */
internal class ResolveInviteEffect(
  private val circleViewModel: CircleViewModel,
  private val route: Screen.CircleInvitePreview,
) {

  suspend operator fun invoke() {
    // The token comes from the route, so every invoke resolves the same invite.
    circleViewModel.resolveInvite(route.token)
  }
}
