/*
 * Forwards each prompt edit to updateAiPrompt, exposing the view model call as a (String) -> Unit
 * value.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

class CircleAiPromptUpdater(private val viewModel: CircleViewModel) : (String) -> Unit {
    override fun invoke(prompt: String) {
        viewModel.updateAiPrompt(prompt)
    }
}
