/*
 * Wraps CircleViewModel.createInvite as a () -> Unit that forwards each call to the held view
 * model.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

internal class CreateInviteReference(
  private val receiver: CircleViewModel,
) : () -> Unit {
  override fun invoke() {
    receiver.createInvite()
  }
}
