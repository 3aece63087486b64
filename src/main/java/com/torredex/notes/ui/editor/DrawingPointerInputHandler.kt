/*
 * Turns drag gestures into freehand strokes. A drag start builds an in-progress stroke from the
 * selected brush and colour. Each move appends a point to that stroke. Drag end appends the
 * finished stroke to the shared stroke list, while cancel discards it. Both the active stroke and
 * the list are caller-owned MutableState, so the canvas redraws as they change.
 */
package com.torredex.notes.ui.editor

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlin.random.Random

/**
 * Manages drawing pointer input and stroke creation during drag gestures.
 */
class DrawingPointerInputHandler(
    private val selectedBrush: MutableState<BrushType>,
    private val canvasColor: MutableState<Color>,
    private val selectedColor: MutableState<Color>,
    private val activeStroke: MutableState<DrawingStroke?>,
    private val strokes: MutableState<List<DrawingStroke>>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectDragGestures calls onDragStart once, then onDrag for each move, then one of
        // onDragEnd or onDragCancel, so onDrag only adds points while a stroke is active.
        detectDragGestures(
            onDragStart = { offset ->
                val brush = selectedBrush.value
                val currentColor = if (brush.isEraser) {
                    // Eraser ink is left unspecified and drawn in the canvas color of the moment,
                    // so later canvas color changes keep erased marks hidden.
                    Color.Unspecified
                } else {
                    // Non-eraser strokes keep the picked hue but take the brush's alpha, so a
                    // brush with strokeAlpha 0.5 draws the chosen colour at half opacity; width
                    // and roughness are converted from dp to pixels with this scope's density.
                    selectedColor.value.copy(alpha = brush.strokeAlpha)
                }
                activeStroke.value =
                    DrawingStroke(
                        points = listOf(offset),
                        color = currentColor,
                        widthPx = brush.widthDp.dp.toPx(),
                        cap = brush.cap,
                        roughness = brush.roughnessDp.dp.toPx(),
                    )
            },
            onDragEnd = {
                activeStroke.value?.let { strokes.value = strokes.value + it }
                activeStroke.value = null
            },
            onDragCancel = {
                activeStroke.value = null
            },
            onDrag = { change, _ ->
                activeStroke.value?.let { stroke ->
                    val rawPoint = change.position
                    val displayPoint =
                        if (stroke.roughness > 0f) {
                            // Each axis is jittered by a uniform amount in [-0.6·roughness,
                            // 0.6·roughness); for example, roughness 10 px moves a point by up to
                            // 6 px horizontally and vertically.
                            val magnitude = stroke.roughness * 0.6f
                            Offset(
                                x = rawPoint.x + (Random.nextFloat() * 2f - 1f) * magnitude,
                                y = rawPoint.y + (Random.nextFloat() * 2f - 1f) * magnitude,
                            )
                        } else {
                            // Zero roughness keeps the exact touch position, giving a smooth line.
                            rawPoint
                        }
                    // Assigning a new copy with the extra point, instead of changing the list in
                    // place, is what lets state readers notice the update.
                    activeStroke.value =
                        stroke.copy(points = stroke.points + displayPoint)
                }
            },
        )
    }
}
