/*
 * Builds a custom Compose outline as one clockwise path. Three corners are rounded with quadratic
 * curves, and the top-right corner is a cubic swoop.
 */
package com.torredex.notes.ui.screens

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

// Rounded rectangle whose top-right corner is a long curve from the top edge down to the right edge.
private class WaveShape(private val cornerSize: Dp) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // Every path coordinate is in pixels, so the corner size is converted once here.
        val cornerPx = with(density) { cornerSize.toPx() }
        val path = Path().apply {
            moveTo(0f, cornerPx)
            quadraticBezierTo(0f, 0f, cornerPx, 0f)
            // The top edge stops 2.5 corner sizes from the right; for example, width 200 and
            // corner 10 end it at x=175.
            lineTo(size.width - cornerPx * 2.5f, 0f)
            // In that example the control points are (185,0) and (190,10), and the curve ends at
            // (200,10), one corner below the top.
            cubicTo(
                size.width - cornerPx * 1.5f,
                0f,
                size.width - cornerPx,
                cornerPx,
                size.width,
                cornerPx
            )
            lineTo(size.width, size.height - cornerPx)
            quadraticBezierTo(size.width, size.height, size.width - cornerPx, size.height)
            lineTo(cornerPx, size.height)
            quadraticBezierTo(0f, size.height, 0f, size.height - cornerPx)
            close()
        }
        return Outline.Generic(path)
    }
}
