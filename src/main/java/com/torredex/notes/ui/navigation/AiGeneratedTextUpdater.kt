/*
 * Forwards each edit of the generated text to updateAiGeneratedText as a (String) -> Unit value.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

class AiGeneratedTextUpdater(private val viewModel: CircleViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.updateAiGeneratedText(text)
    }
}
