/*
 * Adapts clearAiAssistant into a no-argument function value a screen can call.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

class AiAssistantClearer(private val viewModel: CircleViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearAiAssistant()
    }
}
