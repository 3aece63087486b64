/*
 * Runs the injected save function on the current strokes, canvas size and canvas colour, then
 * clears the saving flag. It then reports either the saved URI to onDrawingSaved or an error
 * message to onError.
 */
package com.torredex.notes.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CancellationException

/**
 * Handles saving the drawing and managing save state.
 */
class SaveDrawingAction(
    private val saveDrawing: suspend (List<DrawingStroke>, IntSize, Color) -> String?,
    private val strokes: MutableState<List<DrawingStroke>>,
    private val canvasSize: MutableState<IntSize>,
    private val canvasColor: MutableState<Color>,
    private val isSaving: MutableState<Boolean>,
    private val onError: (String) -> Unit,
    private val onDrawingSaved: (String) -> Unit,
) {
    suspend fun invoke() {
        val result =
            runCatching {
                // runCatching catches every Throwable; a cancelled save is rethrown below instead
                // of reaching onError.
                saveDrawing(strokes.value, canvasSize.value, canvasColor.value)
            }
        // The flag is cleared before the cancellation rethrow, so a cancelled save also leaves
        // isSaving false.
        isSaving.value = false
        (result.exceptionOrNull() as? CancellationException)?.let { throw it }
        result
            .onSuccess { savedUri ->
                if (savedUri == null) {
                    // A null result counts as a failure and uses the same fallback message as a
                    // thrown error without a message.
                    onError("Unable to save drawing.")
                } else {
                    onDrawingSaved(savedUri)
                }
            }.onFailure { error ->
                onError(error.message ?: "Unable to save drawing.")
            }
    }
}
