/*
 * Wraps CircleViewModel.sendFriendRequestByUsername as a (String) -> Unit, passing the argument
 * through as the username.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

internal class SendFriendRequestReference(
  private val receiver: CircleViewModel,
) : (String) -> Unit {
  override fun invoke(username: String) {
    receiver.sendFriendRequestByUsername(username)
  }
}
