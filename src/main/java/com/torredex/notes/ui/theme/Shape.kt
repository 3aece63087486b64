/*
 * Material shape scale whose corner radius grows from 8 dp for extraSmall to 28 dp for extraLarge,
 * each built with AppRoundedShape.
 */
package com.torredex.notes.ui.theme

import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val RalsaRaShapes = Shapes(
    extraSmall = AppRoundedShape(8.dp),
    small = AppRoundedShape(12.dp),
    medium = AppRoundedShape(16.dp),
    large = AppRoundedShape(24.dp),
    extraLarge = AppRoundedShape(28.dp)
)
