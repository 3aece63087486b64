/*
 * Exposes the sync view model's signOut as a no-argument callback.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.SyncViewModel

class SyncSignOut(private val viewModel: SyncViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.signOut()
    }
}
