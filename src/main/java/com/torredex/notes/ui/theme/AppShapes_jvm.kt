/*
 * Builds rounded-corner shapes: a capsule at 50 percent, which makes the short ends semicircular,
 * or corners sized by a percent or a fixed Dp.
 */
package com.torredex.notes.ui.theme

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp

val AppCapsuleShape: CornerBasedShape = RoundedCornerShape(percent = 50)

fun AppRoundedShape(percent: Int): CornerBasedShape {
    return RoundedCornerShape(percent = percent)
}

fun AppRoundedShape(size: Dp): CornerBasedShape {
    return RoundedCornerShape(size)
}
