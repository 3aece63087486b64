// Stand-in for com.kyant.backdrop.highlight (see ../Backdrop.kt): the rim light of a glass surface.
package com.kyant.backdrop.highlight

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A [width] stroke of [color] along the shape's edge, its alpha scaled by [alpha]. */
data class Highlight(
    val width: Dp = 1.dp,
    val color: Color = Color.White.copy(alpha = 0.5f),
    val alpha: Float = 1f,
) {
    companion object {
        val default = Highlight()

        /** A thinner rim. */
        val plain = Highlight(width = 0.5.dp)
    }
}
