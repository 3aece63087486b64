/*
 * Hides the add-note tutorial overlay when the owning composition effect is disposed, and does
 * nothing when no controller is supplied.
 */
package com.torredex.notes.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.torredex.notes.ui.navigation.AddNoteTutorialOverlayController

internal class NotesListContentDisposable(private val addNoteTutorialOverlayController: AddNoteTutorialOverlayController?) :
    DisposableEffectResult {
    override fun dispose() {
        addNoteTutorialOverlayController?.updateVisibility(false)
    }
}
