/*
 * Draws capsule-shaped glass buttons in four variants that share one pattern: resolve a tint,
 * build a surface modifier, then wrap the content in a Row. When the liquid effect is on,
 * drawBackdrop blurs a backdrop, bends it with a lens, boosts its vibrancy and draws a tint over
 * it. Each composable also keeps its own InteractiveHighlight, whose press progress and drag
 * offset drive a layer transform that stretches and nudges the glass. When the effect is off, a
 * flat translucent background is drawn instead. LiquidButton paints its own backdrop, while
 * LiquidIconButton and LiquidButtonGroup sample one passed in by the caller. Group buttons draw no
 * glass of their own and take their background and content colour from selection state.
 */
package com.torredex.notes.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.backdrops.rememberCanvasBackdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.InnerShadow
import com.kyant.backdrop.shadow.Shadow
import com.torredex.notes.ui.navigation.utils.InteractiveHighlight
import com.torredex.notes.ui.theme.AppCapsuleShape
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tanh

/**
 * Liquid-glass button.
 */
@Composable
fun LiquidButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: LiquidButtonType = LiquidButtonType.None,
    tint: Color = Color.Unspecified,
    enabled: Boolean = true,
    enableLiquidEffect: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // Read once per composition; both the painted backdrop glow and the disabled surface wash
    // switch on it.
    val isLightTheme = !isSystemInDarkTheme()
    val animationScope = rememberCoroutineScope()

    // rememberCoroutineScope returns the same scope across recompositions, so this key keeps one
    // InteractiveHighlight for the button's lifetime. Its press progress and offset are read in
    // the layer block, and its modifiers are attached to the Row below.
    val interactiveHighlight = remember(animationScope) { InteractiveHighlight(animationScope = animationScope) }
    // LiquidButton takes no backdrop parameter, so its glass blurs and lenses this locally painted
    // canvas rather than the content behind the button.
    val backdrop = buildButtonBackdrop(isLightTheme)
    // A non-None type wins over an explicit tint, which wins over the theme primary. So this
    // button always has a specified tint, unlike the variants below, which fall back to
    // Unspecified.
    val resolvedTint = when {
        type != LiquidButtonType.None -> type.tintColor
        tint.isSpecified -> tint
        else -> MaterialTheme.colorScheme.primary
    }

    val surfaceModifier = if (enableLiquidEffect) {
        Modifier.drawBackdrop(
            backdrop = backdrop,
            shape = { LiquidCapsuleShape },
            effects = {
                vibrancy()
                blur(16f.dp.toPx())
                lens(14f.dp.toPx(), 20f.dp.toPx())
            },
            highlight = { Highlight.plain },
            shadow = { Shadow(alpha = 0.14f) },
            innerShadow = { InnerShadow(alpha = 0.1f) },
            layerBlock = if (enabled) {
                {
                    // Inside the graphics layer scope, size is the button's laid-out size in
                    // pixels.
                    val progress = interactiveHighlight.pressProgress
                    val maxDragScale = 4f.dp.toPx() / this.size.height
                    val maxOffset = this.size.minDimension
                    val initialDerivative = 0.05f
                    val offset = interactiveHighlight.offset
                    // tanh gives a rubber-band pull: small drags move the glass by about 5% of the
                    // offset, and the shift never exceeds the smaller side. With minDimension
                    // 100px and offset.x 400px, 0.05 × 400 / 100 = 0.2 and tanh(0.2) ≈ 0.197, so
                    // translationX ≈ 19.7px. coerceAtLeast(1f) keeps the division finite before
                    // layout gives a size.
                    translationX = maxOffset * tanh(initialDerivative * offset.x / maxOffset.coerceAtLeast(1f))
                    translationY = maxOffset * tanh(initialDerivative * offset.y / maxOffset.coerceAtLeast(1f))
                    // Pressing grows both axes by up to 4dp relative to the height. At height
                    // 100px with 4dp = 10px, a full press gives a scale of 1.1.
                    val pressScale = lerp(1f, 1f + 4f.dp.toPx() / this.size.height, progress)
                    // cos(angle) × offset.x equals x²/r, so the stretch follows the drag
                    // direction: a purely horizontal drag leaves the sin term, and so the Y
                    // stretch, at zero. At rest atan2(0, 0) is 0, but offset.x is also 0, so
                    // nothing is added.
                    val angle = atan2(offset.y, offset.x)
                    // Example: width 300px, height 100px, 4dp = 10px and a horizontal drag of
                    // 200px. Then maxDragScale 0.1 × 200/300 × min(3, 1) ≈ 0.067 is added to
                    // scaleX. The aspect factor damps the stretch along the shorter axis; here the
                    // Y stretch would be scaled by one third.
                    scaleX = pressScale + maxDragScale * abs(cos(angle) * offset.x / this.size.maxDimension.coerceAtLeast(1f)) * (this.size.width / this.size.height).coerceAtMost(1f)
                    scaleY = pressScale + maxDragScale * abs(sin(angle) * offset.y / this.size.maxDimension.coerceAtLeast(1f)) * (this.size.height / this.size.width).coerceAtMost(1f)
                }
            } else {
                // Without a layer block, a disabled button stays still. Its gesture modifiers are
                // also left off below, so the highlight never starts.
                null
            },
            onDrawSurface = {
                if (!enabled) {
                    // Disabled buttons get a neutral wash instead of the tint.
                    drawRect(
                        if (isLightTheme) Color.White.copy(alpha = 0.25f) else Color.Black.copy(alpha = 0.2f),
                    )
                } else {
                    // The Hue blend recolours the blurred backdrop toward the tint while keeping
                    // its light and dark areas. A 60% fill of the tint is then laid on top.
                    drawRect(resolvedTint, blendMode = BlendMode.Hue)
                    drawRect(resolvedTint.copy(alpha = 0.6f))
                }
            },
        )
    } else {
        // Flat fallback for when the glass effect is off; it uses the same capsule shape, so both
        // modes share one outline.
        val surfaceColor = when {
            !enabled -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            else -> resolvedTint.copy(alpha = 0.85f)
        }
        Modifier.background(color = surfaceColor, shape = LiquidCapsuleShape)
    }

    // Modifier order matters here. The surface is applied before height and padding, so it fills
    // the whole 36dp capsule while the content sits 20dp in from each end. clickable has no
    // indication and no interaction source, so there is no ripple; feedback comes from the
    // highlight instead.
    Row(
        modifier = modifier
            .then(surfaceModifier)
            .clickable(
                interactionSource = null,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .then(
                if (enabled && enableLiquidEffect) {
                    // The highlight's visual and gesture modifiers are attached only when the
                    // glass is drawn and the button is enabled, which is also the only case where
                    // the layer block reads them.
                    Modifier
                        .then(interactiveHighlight.modifier)
                        .then(interactiveHighlight.gestureModifier)
                } else {
                    Modifier
                },
            )
            .height(36.dp)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
    }
}

/**
 * Circular icon-only liquid button.
 */
@Composable
fun LiquidIconButton(
    onClick: () -> Unit,
    backdrop: Backdrop,
    modifier: Modifier = Modifier,
    type: LiquidButtonType = LiquidButtonType.None,
    tint: Color = Color.Unspecified,
    enabled: Boolean = true,
    enableLiquidEffect: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Unlike LiquidButton, there is no theme fallback. With neither a type nor a tint, the glass
    // stays untinted and the flat fallback uses primaryContainer.
    val animationScope = rememberCoroutineScope()
    val interactiveHighlight = remember(animationScope) { InteractiveHighlight(animationScope = animationScope) }
    val resolvedTint = when {
        type != LiquidButtonType.None -> type.tintColor
        tint.isSpecified -> tint
        else -> Color.Unspecified
    }

    val surfaceModifier = if (enableLiquidEffect) {
        // Samples the caller's backdrop, so the glass refracts the real content behind the icon.
        // The lens is smaller (12dp and 16dp) to suit the 36dp square.
        Modifier.drawBackdrop(
            backdrop = backdrop,
            shape = { LiquidCapsuleShape },
            effects = {
                vibrancy()
                blur(16f.dp.toPx())
                lens(12f.dp.toPx(), 16f.dp.toPx())
            },
            highlight = { Highlight.default },
            shadow = { Shadow(alpha = 0.14f) },
            innerShadow = { InnerShadow(alpha = 0.1f) },
            layerBlock = if (enabled) {
                {
                    // Same rubber-band translation and directional stretch as in LiquidButton; the
                    // worked numbers there apply unchanged.
                    val width = size.width
                    val height = size.height
                    val progress = interactiveHighlight.pressProgress
                    val scale = lerp(1f, 1f + 4f.dp.toPx() / size.height, progress)
                    val maxOffset = size.minDimension
                    val initialDerivative = 0.05f
                    val offset = interactiveHighlight.offset

                    val offsetX = initialDerivative * offset.x
                    val offsetY = initialDerivative * offset.y
                    translationX = maxOffset * tanh(offsetX / maxOffset)
                    translationY = maxOffset * tanh(offsetY / maxOffset)

                    val maxDragScale: Float = 4f.dp.toPx() / size.height
                    val angle: Float = atan2(offset.y, offset.x)
                    scaleX =
                        scale +
                            maxDragScale * abs(cos(angle) * offset.x / size.maxDimension) *
                            (width / height).coerceAtMost(1f)
                    scaleY =
                        scale +
                            maxDragScale * abs(sin(angle) * offset.y / size.maxDimension) *
                            (height / width).coerceAtMost(1f)
                }
            } else {
                null
            },
            onDrawSurface = {
                if (resolvedTint.isSpecified) {
                    // Drawn only when a tint was resolved. This variant has no disabled wash, so
                    // an enabled or disabled liquid surface is tinted the same way.
                    drawRect(resolvedTint, blendMode = BlendMode.Hue)
                    drawRect(resolvedTint.copy(alpha = 0.75f))
                }
            },
        )
    } else {
        // Precedence: a disabled button dims to half-opaque surfaceVariant even if a tint is set;
        // otherwise the tint is used at 85%, and primaryContainer covers the untinted case.
        val surfaceColor = when {
            !enabled -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            resolvedTint.isSpecified -> resolvedTint.copy(alpha = 0.85f)
            else -> MaterialTheme.colorScheme.primaryContainer
        }
        Modifier.background(color = surfaceColor, shape = LiquidCapsuleShape)
    }

    // size(36.dp) makes the glass and the hit area a fixed square, which the capsule shape then
    // rounds.
    Row(
        modifier = modifier
            .then(surfaceModifier)
            .clickable(
                interactionSource = null,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .then(
                if (enabled && enableLiquidEffect) {
                    Modifier
                        .then(interactiveHighlight.modifier)
                        .then(interactiveHighlight.gestureModifier)
                } else {
                    Modifier
                },
            )
            .size(36.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content is centred on both axes. It gets no RowScope, so it cannot use weight.
        content()
    }
}

/**
 * Glass track for LiquidButtonGroupButton items. It takes a LayerBackdrop and is not itself
 * clickable.
 */
@Composable
fun LiquidButtonGroup(
    backdrop: LayerBackdrop,
    modifier: Modifier = Modifier,
    type: LiquidButtonType = LiquidButtonType.None,
    tint: Color = Color.Unspecified,
    enabled: Boolean = true,
    enableLiquidEffect: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 3.dp, vertical = 2.dp),
    content: @Composable RowScope.() -> Unit,
) {
    // The group's highlight receives only the gesture modifier below, not its own visual modifier.
    // Presses and drags on the track still stretch and nudge the whole glass through the layer
    // block.
    val animationScope = rememberCoroutineScope()
    val interactiveHighlight = remember(animationScope) { InteractiveHighlight(animationScope = animationScope) }
    val resolvedTint = when {
        type != LiquidButtonType.None -> type.tintColor
        tint.isSpecified -> tint
        else -> Color.Unspecified
    }

    val surfaceModifier = if (enableLiquidEffect) {
        Modifier.drawBackdrop(
            backdrop = backdrop,
            shape = { LiquidCapsuleShape },
            effects = {
                vibrancy()
                blur(16f.dp.toPx())
                lens(14f.dp.toPx(), 20f.dp.toPx())
            },
            highlight = { Highlight.default },
            shadow = { Shadow(alpha = 0.14f) },
            innerShadow = { InnerShadow(alpha = 0.1f) },
            layerBlock = if (enabled) {
                {
                    // Same layer transform as LiquidIconButton.
                    val width = size.width
                    val height = size.height
                    val progress = interactiveHighlight.pressProgress
                    val scale = lerp(1f, 1f + 4f.dp.toPx() / size.height, progress)
                    val maxOffset = size.minDimension
                    val initialDerivative = 0.05f
                    val offset = interactiveHighlight.offset

                    val offsetX = initialDerivative * offset.x
                    val offsetY = initialDerivative * offset.y
                    translationX = maxOffset * tanh(offsetX / maxOffset)
                    translationY = maxOffset * tanh(offsetY / maxOffset)

                    val maxDragScale: Float = 4f.dp.toPx() / size.height
                    val angle: Float = atan2(offset.y, offset.x)
                    scaleX =
                        scale +
                            maxDragScale * abs(cos(angle) * offset.x / size.maxDimension) *
                            (width / height).coerceAtMost(1f)
                    scaleY =
                        scale +
                            maxDragScale * abs(sin(angle) * offset.y / size.maxDimension) *
                            (height / width).coerceAtMost(1f)
                }
            } else {
                null
            },
            onDrawSurface = {
                if (resolvedTint.isSpecified) {
                    drawRect(resolvedTint, blendMode = BlendMode.Hue)
                    drawRect(resolvedTint.copy(alpha = 0.75f))
                }
            },
        )
    } else {
        // Same precedence as in LiquidIconButton: disabled first, then the 85% tint, then
        // primaryContainer.
        val surfaceColor = when {
            !enabled -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            resolvedTint.isSpecified -> resolvedTint.copy(alpha = 0.85f)
            else -> MaterialTheme.colorScheme.primaryContainer
        }
        Modifier.background(color = surfaceColor, shape = LiquidCapsuleShape)
    }

    // A height of 40dp minus the default 2dp top and bottom padding leaves 36dp, the exact height
    // each LiquidButtonGroupButton sets. So the items sit flush inside the track, with 2dp gaps
    // between them.
    Row(
        modifier = modifier
            .then(surfaceModifier)
            .then(
                if (enabled && enableLiquidEffect) {
                    Modifier.then(interactiveHighlight.gestureModifier)
                } else {
                    Modifier
                },
            )
            .height(40.dp)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
    }
}

/**
 * Extends RowScope so it can call weight and align, and is meant to sit inside LiquidButtonGroup's
 * row. With fillWidth true, each button takes an equal share through weight(1f); for example,
 * three buttons split what is left after the gaps into thirds.
 */
@Composable
fun RowScope.LiquidButtonGroupButton(
    onClick: () -> Unit,
    selected: Boolean,
    modifier: Modifier = Modifier,
    type: LiquidButtonType = LiquidButtonType.None,
    tint: Color = Color.Unspecified,
    enabled: Boolean = true,
    fillWidth: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 14.dp),
    content: @Composable RowScope.() -> Unit,
) {
    val isLightTheme = !isSystemInDarkTheme()
    val animationScope = rememberCoroutineScope()
    // Per-button highlight that drives the press scale and the press wash; no drag stretch is
    // applied here.
    val interactiveHighlight = remember(animationScope) { InteractiveHighlight(animationScope = animationScope) }
    val resolvedTint = when {
        type != LiquidButtonType.None -> type.tintColor
        tint.isSpecified -> tint
        else -> Color.Unspecified
    }
    // Precedence: disabled wash, then a selected button with a tint at 58%, then a neutral
    // selected wash, then a press-only wash, otherwise transparent. Because selection comes first,
    // a selected button shows no press wash and only its scale responds to a press.
    val selectedBackground = when {
        !enabled -> if (isLightTheme) Color.White.copy(alpha = 0.18f) else Color.Black.copy(alpha = 0.14f)
        selected && resolvedTint.isSpecified -> resolvedTint.copy(alpha = 0.58f)
        selected -> if (isLightTheme) Color.White.copy(alpha = 0.34f) else Color.Black.copy(alpha = 0.28f)
        interactiveHighlight.pressProgress > 0f -> {
            // Example: in the light theme, a press progress of 0.5 gives white at alpha 0.08.
            val alpha = lerp(0f, if (isLightTheme) 0.16f else 0.14f, interactiveHighlight.pressProgress)
            if (isLightTheme) Color.White.copy(alpha = alpha) else Color.Black.copy(alpha = alpha)
        }
        else -> Color.Transparent
    }

    // graphicsLayer comes before background, so the selection capsule scales together with the
    // content. clickable and the highlight modifiers come after it, ahead of the padding, so the
    // whole padded button responds.
    Row(
        modifier = modifier
            .then(if (fillWidth) Modifier.weight(1f) else Modifier)
            .align(Alignment.CenterVertically)
            .height(36.dp)
            .graphicsLayer {
                if (enabled) {
                    // A full press grows a selected button by 4% and an unselected one by 2%.
                    // Disabled buttons keep the default scale of 1.
                    val scale = lerp(1f, if (selected) 1.04f else 1.02f, interactiveHighlight.pressProgress)
                    scaleX = scale
                    scaleY = scale
                }
            }
            .background(color = selectedBackground, shape = LiquidCapsuleShape)
            .clickable(
                interactionSource = null,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .then(
                if (enabled) {
                    Modifier
                        .then(interactiveHighlight.modifier)
                        .then(interactiveHighlight.gestureModifier)
                } else {
                    Modifier
                },
            )
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Text and icons inside read LocalContentColor, so their colour follows selection, enabled
        // state and tint without a colour parameter.
        CompositionLocalProvider(
            LocalContentColor provides liquidButtonGroupContentColor(
                selected = selected,
                enabled = enabled,
                tint = resolvedTint,
            ),
        ) {
            content()
        }
    }
}

@Composable
private fun buildButtonBackdrop(isLightTheme: Boolean): Backdrop {
    // Read in composition and captured by the draw lambda, because MaterialTheme is only readable
    // from composable code.
    val bgColor = MaterialTheme.colorScheme.surfaceContainer

    // Surface fill plus a soft white glow, giving LiquidButton's glass something to blur and lens
    // even over a flat screen.
    return rememberCanvasBackdrop {
        drawRect(bgColor)

        val glowAlpha = if (isLightTheme) {
            0.12f
        } else {
            0.16f
        }
        // The glow centre sits at half the width and a fifth of the height, with a radius of 90%
        // of the width, so it brightens the upper part. On a 300 × 100px canvas that is (150, 20)
        // with radius 270.
        drawRect(
            Brush.radialGradient(
                colors = listOf(
                    Color.White.copy(alpha = glowAlpha),
                    Color.Transparent,
                ),
                center = Offset(size.width * 0.5f, size.height * 0.2f),
                radius = size.width * 0.9f,
            ),
        )
    }
}

/**
 * Pairs with selectedBackground: disabled content fades to 38% onSurface, and an unselected button
 * uses onSurfaceVariant. A selected button gets white over a dark tint and onSurface otherwise.
 */
@Composable
private fun liquidButtonGroupContentColor(
    selected: Boolean,
    enabled: Boolean,
    tint: Color,
): Color = when {
    !enabled -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
    // Luminance below 0.45 counts as dark. A tint of luminance 0.2 gets white content over its 58%
    // fill, while one of 0.6 falls through to onSurface.
    selected && tint.isSpecified && tint.luminance() < 0.45f -> Color.White
    selected -> MaterialTheme.colorScheme.onSurface
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}

/**
 * One alias, so all four variants and their flat fallbacks share the same outline.
 */
private val LiquidCapsuleShape = AppCapsuleShape
