/*
 * Describes one drawn stroke: its ordered canvas points plus the color, pixel width, cap and
 * roughness used.
 */
package com.torredex.notes.ui.editor

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap

data class DrawingStroke(
    val points: List<Offset>,
    val color: Color,
    val widthPx: Float,
    val cap: StrokeCap,
    val roughness: Float,
)
