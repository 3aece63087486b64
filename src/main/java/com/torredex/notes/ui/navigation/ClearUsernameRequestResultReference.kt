/*
 * Wraps CircleViewModel.clearUsernameRequestResult as a () -> Unit that forwards each call to the
 * held view model.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

internal class ClearUsernameRequestResultReference(
  private val receiver: CircleViewModel,
) : () -> Unit {
  override fun invoke() {
    receiver.clearUsernameRequestResult()
  }
}
