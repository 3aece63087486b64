// Stand-in for com.kyant.backdrop (liquid-glass effects), which has no desktop build: only the
// members this app calls. It draws plain fills and shapes: no blur, lens or vibrancy.
package com.kyant.backdrop

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.CanvasBackdrop
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.InnerShadow
import com.kyant.backdrop.shadow.Shadow

/** What a glass surface shows through: a recorded layer or a painted canvas. */
interface Backdrop

/** Receiver of the effects block; the effects draw nothing in this stand-in. */
class BackdropEffectScope(density: Density) : Density by density

/**
 * Draws a glass surface in [shape]: the drop [shadow], then, clipped to the shape, a painted
 * [backdrop] (a layer backdrop adds nothing without blur) and [onDrawSurface], then the
 * [innerShadow] and the [highlight] rim. [layerBlock] transforms the whole layer. [effects] and
 * [exportedBackdrop] are accepted and not applied.
 */
fun Modifier.drawBackdrop(
    backdrop: Backdrop,
    shape: () -> Shape,
    effects: BackdropEffectScope.() -> Unit,
    highlight: (() -> Highlight?)? = null,
    shadow: (() -> Shadow?)? = null,
    innerShadow: (() -> InnerShadow?)? = null,
    layerBlock: (GraphicsLayerScope.() -> Unit)? = null,
    exportedBackdrop: LayerBackdrop? = null,
    onDrawSurface: (DrawScope.() -> Unit)? = null,
): Modifier = this
    .graphicsLayer {
        layerBlock?.invoke(this)
        val dropShadow = shadow?.invoke()
        if (dropShadow != null) {
            this.shape = shape()
            shadowElevation = dropShadow.radius.toPx()
            ambientShadowColor = Color.Black.copy(alpha = dropShadow.alpha)
            spotShadowColor = Color.Black.copy(alpha = dropShadow.alpha)
        }
    }
    .drawBehind {
        val path = Path().apply { addOutline(shape().createOutline(size, layoutDirection, this@drawBehind)) }
        clipPath(path) {
            if (backdrop is CanvasBackdrop) backdrop.onDraw(this)
            onDrawSurface?.invoke(this)
            innerShadow?.invoke()?.let {
                drawPath(path, Color.Black.copy(alpha = it.alpha), style = Stroke(width = it.radius.toPx() * 2))
            }
        }
        highlight?.invoke()?.let {
            drawPath(path, it.color.copy(alpha = it.color.alpha * it.alpha), style = Stroke(width = it.width.toPx()))
        }
    }
