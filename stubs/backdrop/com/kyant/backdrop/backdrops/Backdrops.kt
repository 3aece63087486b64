// Stand-in for com.kyant.backdrop.backdrops (see ../Backdrop.kt): the backdrop kinds the app names.
package com.kyant.backdrop.backdrops

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.kyant.backdrop.Backdrop

/**
 * The content behind a glass surface. Without blur or lens, showing it again under a translucent
 * surface adds nothing, so this stand-in records nothing.
 */
class LayerBackdrop internal constructor() : Backdrop

/** A backdrop painted by [onDraw] in the surface's own bounds. */
class CanvasBackdrop internal constructor(val onDraw: DrawScope.() -> Unit) : Backdrop

@Composable
fun rememberLayerBackdrop(): LayerBackdrop = remember { LayerBackdrop() }

@Composable
fun rememberCanvasBackdrop(onDraw: DrawScope.() -> Unit): CanvasBackdrop = CanvasBackdrop(onDraw)

/** Marks the content [backdrop] shows; left as it is here. */
fun Modifier.layerBackdrop(backdrop: LayerBackdrop): Modifier = this
