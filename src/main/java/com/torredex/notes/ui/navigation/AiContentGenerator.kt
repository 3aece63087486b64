/*
 * Lets a screen pass a prompt to generateAiContent through a plain (String) -> Unit value.
 */
package com.torredex.notes.ui.navigation

import com.torredex.notes.ui.viewmodels.CircleViewModel

class AiContentGenerator(private val viewModel: CircleViewModel) : (String) -> Unit {
    override fun invoke(prompt: String) {
        viewModel.generateAiContent(prompt)
    }
}
