/*
 * Shows a modal bottom sheet that opens fully expanded and wraps the caller's content in a
 * rounded, bordered surface. The Material3 sheet is given a transparent container, no tonal
 * elevation and an empty drag handle, so nothing of its own is painted. The inner Column draws the
 * visible surface instead, then adds a 12dp top gap and hosts the content in a full-width column.
 * A nullable backdrop can be provided to the tree through a composition local.
 */
package com.torredex.notes.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.InnerShadow
import com.kyant.backdrop.shadow.Shadow
import com.torredex.notes.ui.theme.AppRoundedShape

/**
 * Reading this gives null unless an ancestor provides a Backdrop. Because it is static, changing
 * the provided value recomposes the whole subtree under the provider rather than only the readers.
 */
val LocalLiquidGlassBackdrop = staticCompositionLocalOf<Backdrop?> { null }

/**
 * One shape is shared by the clip and the border so the outline follows the same 44dp corners as
 * the filled area.
 */
private val LiquidBottomSheetShape = AppRoundedShape(44.dp)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiquidModalBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 8.dp,
    sheetGesturesEnabled: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    content: @Composable ColumnScope.() -> Unit
) {
    val sharedBackdrop = LocalLiquidGlassBackdrop.current
    val bottomSheetBackdrop = rememberLayerBackdrop()
    val surfaceTint = MaterialTheme.colorScheme.surface
    val shape = LiquidBottomSheetShape
    // Skipping the partial state makes the sheet go straight to expanded when shown and straight
    // to hidden when swiped down, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )

    // The back press always dismisses, while an outside tap dismisses only when
    // dismissOnClickOutside is true. Either path calls onDismissRequest, and the caller is
    // expected to stop showing the sheet in response.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        sheetGesturesEnabled = sheetGesturesEnabled,
        containerColor = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onSurface,
        tonalElevation = 0.dp,
        scrimColor = Color.Black.copy(alpha = 0.5f),
        dragHandle = ComposableSingletons.LiquidModalBottomSheet.emptyDragHandle,
        properties = ModalBottomSheetProperties(
            shouldDismissOnBackPress = true,
            shouldDismissOnClickOutside = dismissOnClickOutside
        )
    ) {
        val backdrop = sharedBackdrop ?: bottomSheetBackdrop
        // Plain clipped surface instead of the glass backdrop effect
        val usePlainSurface = true
        // The caller's modifier comes first, then the width and the horizontal padding. Padding
        // before the clip insets the rounded surface from the screen edges: with the default 8dp,
        // a 400dp-wide sheet draws a 384dp surface.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding)
                .then(
                    if (usePlainSurface) {
                        // The clip comes before the background so the fill stays within the
                        // rounded corners. The 5dp border is drawn along the same shape using the
                        // theme outline color at 12% alpha.
                        Modifier
                            .clip(shape)
                            .background(MaterialTheme.colorScheme.background)
                            .border(
                                5.dp,
                                MaterialTheme.colorScheme.outline.copy(alpha = 0.12f),
                                shape
                            )
                    } else {
                        Modifier
                            .drawBackdrop(
                                backdrop = backdrop,
                                shape = { shape },
                                effects = {
                                    vibrancy()
                                    blur(6.dp.toPx())
                                    lens(
                                        refractionHeight = 24.dp.toPx(),
                                        refractionAmount = 48.dp.toPx(),
                                        depthEffect = true
                                    )
                                },
                                highlight = {
                                    Highlight.default.copy(alpha = 0.78f)
                                },
                                shadow = {
                                    Shadow(alpha = 0.28f)
                                },
                                innerShadow = {
                                    InnerShadow(alpha = 0.18f)
                                },
                                exportedBackdrop = bottomSheetBackdrop,
                                onDrawSurface = {
                                    drawRect(surfaceTint)
                                }
                            )
                    }
                )
                .imePadding()
        ) {
            // This gap stands in for the empty drag handle, so the content does not start flush
            // with the top edge.
            Spacer(Modifier.height(12.dp))
            // The caller's ColumnScope content is laid out here at full width, inside the padded
            // and clipped surface and above the keyboard inset applied by imePadding.
            Column(
                modifier = Modifier.fillMaxWidth(),
                content = content
            )
        }
    }
}
