// Stand-in for com.kyant.backdrop.shadow (see ../Backdrop.kt): the shadows of a glass surface.
package com.kyant.backdrop.shadow

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A black drop shadow of [alpha], [radius] deep. */
data class Shadow(
    val radius: Dp = 12.dp,
    val alpha: Float = 0.1f,
)

/** A black rim of [alpha], [radius] wide, inside the shape's edge. */
data class InnerShadow(
    val radius: Dp = 2.dp,
    val alpha: Float = 0.1f,
)
