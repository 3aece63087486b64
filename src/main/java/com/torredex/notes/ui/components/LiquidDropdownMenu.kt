/*
 * Wraps the Material3 DropdownMenu so that, when a backdrop is present, its surface is drawn as
 * tinted, blurred glass over that backdrop. Remembered lambdas for shape, effects, highlight,
 * shadows and fill go into one drawBackdrop modifier. The menu's own container is then made
 * transparent and its shadow zeroed, so only the glass layer shows. With a null backdrop, the
 * caller's modifier and colours pass straight through.
 */
package com.torredex.notes.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.BackdropEffectScope
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.InnerShadow
import com.kyant.backdrop.shadow.Shadow
import com.torredex.notes.ui.theme.AppRoundedShape

@Composable
fun LiquidDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    backdrop: Backdrop? = LocalLiquidGlassBackdrop.current,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    scrollState: ScrollState = rememberScrollState(),
    properties: PopupProperties = PopupProperties(focusable = true),
    containerColor: Color = MaterialTheme.colorScheme.background.copy(alpha = 0.9f),
    tonalElevation: Dp = 0.dp,
    shadowElevation: Dp = 12.dp,
    border: BorderStroke? = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)),
    content: @Composable ColumnScope.() -> Unit
) {
    // One shape serves both the glass clip and the menu's own shape, so the border follows the
    // glass edge.
    val shape = AppRoundedShape(24.dp)
    val surfaceModifier = if (backdrop != null) {
        // Keyed on shape, so the provider lambda is rebuilt only when the shape compares unequal.
        val shapeProvider = remember(shape) { { shape } }
        // Remembered without keys, so the effect set is fixed for the life of this composition.
        val effects: BackdropEffectScope.() -> Unit = remember {
            {
                vibrancy()
                // The dp values become pixels through the scope's density, e.g. 10.dp is 30px at
                // density 3.
                blur(10.dp.toPx())
                lens(20.dp.toPx(), 28.dp.toPx())
            }
        }
        val highlight = remember { { Highlight.default.copy(alpha = 0.56f) } }
        val shadow = remember { { Shadow(alpha = 0.18f) } }
        val innerShadow = remember { { InnerShadow(alpha = 0.1f) } }
        // Keyed on containerColor; without the key, a changed colour would keep drawing the first
        // one.
        val onDrawSurface: DrawScope.() -> Unit = remember(containerColor) {
            { drawRect(containerColor) }
        }
        // Chained onto the caller's modifier, so the caller's modifiers come before the glass
        // drawing.
        modifier.drawBackdrop(
            backdrop = backdrop,
            shape = shapeProvider,
            effects = effects,
            highlight = highlight,
            shadow = shadow,
            innerShadow = innerShadow,
            onDrawSurface = onDrawSurface,
        )
    } else {
        // Without a backdrop, DropdownMenu draws its own container colour and shadow.
        modifier
    }

    // The glass surface draws the container itself, so the menu's own background and shadow are dropped.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = surfaceModifier,
        offset = offset,
        scrollState = scrollState,
        properties = properties,
        shape = shape,
        containerColor = if (backdrop != null) Color.Transparent else containerColor,
        tonalElevation = tonalElevation,
        shadowElevation = if (backdrop != null) 0.dp else shadowElevation,
        border = border,
        content = content
    )
}
