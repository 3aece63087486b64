/*
 * Exposes dismissError as a no-argument function value for a screen's dismiss action.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

class ErrorDismisser(private val viewModel: CircleViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissError()
    }
}
