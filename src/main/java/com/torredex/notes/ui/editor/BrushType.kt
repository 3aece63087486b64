/*
 * Drawing brush presets, each fixing stroke width and roughness in dp, an alpha from 0 to 1, and a
 * cap style; only Eraser sets isEraser.
 */
package com.torredex.notes.ui.editor

import androidx.compose.ui.graphics.StrokeCap

enum class BrushType(
    val widthDp: Float,
    val strokeAlpha: Float,
    val cap: StrokeCap,
    val roughnessDp: Float = 0f,
    val isEraser: Boolean = false,
) {
  Pen(1.5f, 1.00f, StrokeCap.Round),
  Pencil(3.0f, 0.88f, StrokeCap.Round),
  Crayon(9.0f, 0.90f, StrokeCap.Square, roughnessDp = 1.2f),
  Marker(10.0f, 0.65f, StrokeCap.Round),
  Highlighter(24.0f, 0.35f, StrokeCap.Square),
  Eraser(22.0f, 1.00f, StrokeCap.Round, isEraser = true),
}
