/*
 * Keeps overlay visibility and target bounds in Compose state, so composables reading them
 * recompose when either update method runs; the setters are private, so changes go only through
 * those methods.
 */
package com.torredex.notes.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * 外部トリガーで Composable 内部の状態を操作するためのコントローラー。
 */
class AddNoteTutorialOverlayController {
    var isVisible by mutableStateOf(false)
        private set

    var targetBounds by mutableStateOf<Rect?>(null)
        private set

    fun updateVisibility(visible: Boolean) {
        isVisible = visible
    }

    /**
     * Passing null clears the bounds.
     */
    fun updateTargetBounds(bounds: Rect?) {
        targetBounds = bounds
    }
}
