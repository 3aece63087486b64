/*
 * Draws a translucent capsule tab bar over a backdrop, with a highlight capsule that follows
 * either the selected tab or a horizontal drag. The measured inner width divided by tabsCount
 * gives one tab width. That width places the indicator, is shared with the tabs through
 * LocalLiquidBottomTabWidth, and turns drag pixels into tab units. A single nullable float holds
 * the drag state, and while it is null the indicator settles on selectedTabIndex().
 */
package com.torredex.notes.ui.navigation.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.InnerShadow
import com.kyant.backdrop.shadow.Shadow
import com.torredex.notes.ui.theme.AppCapsuleShape

/**
 * Glass bottom bar holding [tabsCount] equal-width [LiquidBottomTab]s, with a capsule indicator
 * under the tab at [selectedTabIndex]. Each tab handles its own tap; dragging along the bar moves
 * the indicator and, on release, reports the tab under it to [onTabSelected].
 */
@Composable
fun LiquidBottomTabs(
    selectedTabIndex: () -> Int,
    onTabSelected: (index: Int) -> Unit,
    backdrop: Backdrop,
    tabsCount: Int,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val surfaceColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f)
    val indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
    // Indicator position in tabs while a drag is under way; null otherwise.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    // The target is the drag position while dragging, otherwise the selected index, so both cases
    // animate. After release the target jumps back to selectedTabIndex(), which moves only once
    // the caller updates its selection.
    val indicatorPosition by animateFloatAsState(dragPosition ?: selectedTabIndex().toFloat())

    // BoxWithConstraints supplies maxWidth. Because padding(4.dp) comes after height(64.dp), the
    // content gets a 56dp-tall area and a width 8dp narrower than the bar.
    BoxWithConstraints(
        modifier = modifier
            .drawBackdrop(
                backdrop = backdrop,
                shape = { AppCapsuleShape },
                effects = {
                    vibrancy()
                    blur(8.dp.toPx())
                    lens(24.dp.toPx(), 24.dp.toPx())
                },
                highlight = { Highlight.default },
                shadow = { Shadow(alpha = 0.14f) },
                innerShadow = { InnerShadow(alpha = 0.1f) },
                onDrawSurface = { drawRect(surfaceColor) },
            )
            .height(64.dp)
            .padding(4.dp),
    ) {
        // Each tab gets an equal share, for example an 82dp width for an inner width of 328dp
        // split across 4 tabs.
        val tabWidth = maxWidth / tabsCount
        // The pixel width is needed by the drag math and is a key of pointerInput, so the gesture
        // detector restarts whenever the width or tab count changes.
        val tabWidthPx = with(LocalDensity.current) { tabWidth.toPx() }
        // The indicator is composed before the Row, so it sits behind the tab content. Its offset
        // is tabWidth times the position, so 82dp × 1.5 = 123dp puts it halfway between tabs 1 and
        // 2 during a drag.
        Box(
            modifier = Modifier
                .offset(x = tabWidth * indicatorPosition)
                .width(tabWidth)
                .fillMaxHeight()
                .background(indicatorColor, AppCapsuleShape),
        )
        CompositionLocalProvider(LocalLiquidBottomTabWidth provides tabWidth) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(tabsCount, tabWidthPx) {
                        // Start converts x to tab units, centring on tabs: with tabWidthPx 200, x
                        // = 450 gives 2.25 − 0.5 = 1.75. Each move clamps to 0..tabsCount−1. End
                        // rounds, so 1.75 picks tab 2, and clears dragPosition before reporting
                        // it. Cancel clears without selecting.
                        detectHorizontalDragGestures(
                            onDragStart = { start -> dragPosition = start.x / tabWidthPx - 0.5f },
                            onDragEnd = {
                                val index = (dragPosition ?: 0f).let { Math.round(it) }.coerceIn(0, tabsCount - 1)
                                dragPosition = null
                                onTabSelected(index)
                            },
                            onDragCancel = { dragPosition = null },
                        ) { _, dragAmount ->
                            dragPosition = ((dragPosition ?: 0f) + dragAmount / tabWidthPx)
                                .coerceIn(0f, (tabsCount - 1).toFloat())
                        }
                    },
                content = content,
            )
        }
    }
}
