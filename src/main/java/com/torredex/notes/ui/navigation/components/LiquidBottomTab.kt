/*
 * Draws a bottom-bar tab as a clickable, capsule-clipped column that centers its content inside a
 * row. Scale and fixed width come from composition locals that an enclosing bar can provide, so
 * each tab needs no extra parameters.
 */
package com.torredex.notes.ui.navigation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torredex.notes.ui.theme.AppCapsuleShape

private val LiquidBottomTabShape = AppCapsuleShape

/**
 * The default lambda returns 1f, so tabs stay unscaled unless a provider supplies another
 * function.
 */
val LocalLiquidBottomTabScale = staticCompositionLocalOf { { 1f } }
/**
 * Null means no fixed width, so the tab keeps its measured width.
 */
val LocalLiquidBottomTabWidth = staticCompositionLocalOf<Dp?> { null }
val LocalLiquidBottomTabContentColor = staticCompositionLocalOf<Color?> { null }

/** Bottom bar tab scaled by [LocalLiquidBottomTabScale] and sized by [LocalLiquidBottomTabWidth]. */
@Composable
fun RowScope.LiquidBottomTab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scale = LocalLiquidBottomTabScale.current
    val width = LocalLiquidBottomTabWidth.current
    // Press feedback is turned off, and accessibility services see the Tab role.
    Column(
        modifier =
            modifier
                .clip(LiquidBottomTabShape)
                .clickable(interactionSource = null, indication = null, role = Role.Tab, onClick = onClick)
                .fillMaxHeight()
                .then(if (width != null) Modifier.width(width) else Modifier)
                .graphicsLayer {
                    // The scale function is called in the layer block, so 0.9 shrinks drawing to
                    // 90% around the center without changing layout size.
                    val s = scale()
                    scaleX = s
                    scaleY = s
                },
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}
