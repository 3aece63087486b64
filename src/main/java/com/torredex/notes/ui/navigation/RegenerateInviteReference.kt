/*
 * Wraps CircleViewModel.regenerateInvite as a () -> Unit that forwards each call to the held view
 * model.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

internal class RegenerateInviteReference(
  private val receiver: CircleViewModel,
) : () -> Unit {
  override fun invoke() {
    receiver.regenerateInvite()
  }
}
