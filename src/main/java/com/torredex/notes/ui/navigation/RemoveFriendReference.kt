/*
 * Wraps CircleViewModel.removeFriend as a (String) -> Unit, passing the argument through unchanged
 * as the friend id.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

internal class RemoveFriendReference(
  private val receiver: CircleViewModel,
) : (String) -> Unit {
  override fun invoke(friendId: String) {
    receiver.removeFriend(friendId)
  }
}
