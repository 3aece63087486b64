package com.torredex.notes.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.torredex.notes.ui.components.LiquidButtonGroup
import com.torredex.notes.ui.components.LiquidButtonGroupButton
import com.torredex.notes.ui.components.LiquidIconButton
import com.torredex.notes.ui.components.LiquidModalBottomSheet
import com.torredex.notes.ui.components.PlatformBackHandler

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

// ─── Stroke color palette ─────────────────────────────────────────────────────

private val PaletteColors = listOf(
    Color(0xFF111827), Color(0xFFEF4444), Color(0xFFF97316),
    Color(0xFFEAB308), Color(0xFF22C55E), Color(0xFF3B82F6),
    Color(0xFF8B5CF6), Color(0xFFEC4899), Color(0xFF6B7280),
    Color(0xFF92400E),
)

// ─── Entry point ──────────────────────────────────────────────────────────────

@Composable
fun DrawingCanvasScreen(
    onDismiss: () -> Unit,
    onError: (String) -> Unit,
    onDrawingSaved: (String) -> Unit,
    saveDrawing: suspend (List<DrawingStroke>, IntSize, Color) -> String,
) {
    // The scope belongs to this composition, so a running save is cancelled if the screen leaves
    // composition. That cancellation is rethrown further down rather than reported as an error.
    val scope = rememberCoroutineScope()

    // Each commit replaces the list with a new one instead of mutating it, so the state change is
    // observed and the canvas redraws. Completed strokes are drawn in list order, so later strokes
    // cover earlier ones.
    val strokes = remember { mutableStateOf<List<DrawingStroke>>(emptyList()) }
    // In-progress stroke — rendered separately so it appears above completed strokes.
    val activeStroke = remember { mutableStateOf<DrawingStroke?>(null) }
    // Stays IntSize.Zero until the canvas is first laid out. It is then updated on every resize
    // and handed to saveDrawing together with the strokes.
    val canvasSize = remember { mutableStateOf(IntSize.Zero) }
    // While true, the close, back, clear and save actions are all disabled, so a single save runs
    // at a time. Drawing on the canvas itself is not blocked.
    val isSaving = remember { mutableStateOf(false) }
    val selectedBrush = remember { mutableStateOf(BrushType.Pen) }
    // Starts equal to the first palette entry, so that swatch shows the check mark when the sheet
    // first opens on the stroke target.
    val selectedColor = remember { mutableStateOf(Color(0xFF111827)) }
    // The canvas starts out in the theme background color.
    val themeBackground = MaterialTheme.colorScheme.background
    // remember captures the theme background only on first composition. A later theme change does
    // not alter the canvas color; only the picker does.
    val canvasColor = remember { mutableStateOf(themeBackground) }
    // Controls the shared color picker sheet; target distinguishes stroke vs canvas color.
    val showColorPicker = remember { mutableStateOf(false) }
    // Read at the moment a swatch is picked, so switching tabs inside the sheet changes which
    // state the next pick writes to.
    val colorPickerTarget = remember { mutableStateOf(ColorTarget.Stroke) }

    // This single backdrop instance is passed to every Liquid button, the button groups and the
    // sheet.
    val backdrop = rememberLayerBackdrop()
    val keyboardController = LocalSoftwareKeyboardController.current
    // LaunchedEffect(Unit) runs once when the screen enters composition and hides any keyboard
    // left open by the previous screen.
    LaunchedEffect(Unit) { keyboardController?.hide() }

    // Back is routed to onDismiss only while no save is running.
    PlatformBackHandler(enabled = !isSaving.value) { onDismiss() }

    Surface(
        modifier = Modifier.fillMaxSize().systemBarsPadding(),
        color = MaterialTheme.colorScheme.background,
    ) {
        // Box stacks its children in order: the canvas is at the bottom, and the top bar and brush
        // bar are drawn over it.
        Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer)) {

            // ── Drawing canvas ────────────────────────────────────────────────
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .background(canvasColor.value)
                    .onSizeChanged { canvasSize.value = it }
                    .pointerInput(Unit) {
                        // The pointerInput key is Unit, so this block is never restarted on
                        // recomposition. It therefore reads brush and color through .value at each
                        // new touch instead of capturing them once. The loop begins a fresh
                        // gesture after each stroke ends.
                        while (true) {
                            awaitPointerEventScope {
                                // With requireUnconsumed set, a down that another handler already
                                // consumed does not start a stroke.
                                val down = awaitFirstDown(requireUnconsumed = true)
                                // The brush is fixed when the finger goes down, so choosing
                                // another brush mid-stroke only affects the next stroke.
                                val brush = selectedBrush.value
                                // Eraser ink is left unspecified and drawn in the canvas colour of
                                // the moment, so it still matches after the canvas colour changes.
                                val inkColor = if (brush.isEraser) Color.Unspecified else selectedColor.value
                                // Sizes are converted from dp to pixels with the density of the
                                // moment. For example, a brush widthDp of 4 at density 2.75
                                // becomes a widthPx of 11.
                                val newStroke = DrawingStroke(
                                    points = listOf(down.position),
                                    color = inkColor,
                                    widthPx = brush.widthDp.dp.toPx(),
                                    cap = brush.cap,
                                    roughness = brush.roughnessDp.dp.toPx(),
                                )
                                // A stroke holds only the down position until the pointer moves. A
                                // tap without movement therefore commits a one-point stroke.
                                activeStroke.value = newStroke

                                // drag(pointerId) follows only the pointer that started the stroke.
                                var committed = false
                                // The lambda gets one call per pointer change while the drag
                                // lasts. The committed flag stops any change that arrives after a
                                // commit from editing the stroke.
                                drag(down.id) { change ->
                                    if (committed) return@drag
                                    // When a change reports the pointer lifting, the stroke is
                                    // appended to the committed list right away, and the flag
                                    // keeps the post-drag step from adding it a second time.
                                    if (change.changedToUp()) {
                                        committed = true
                                        activeStroke.value?.let { s ->
                                            strokes.value = strokes.value + s
                                        }
                                        activeStroke.value = null
                                        change.consume()
                                        return@drag
                                    }
                                    // Guards against the active stroke having already been
                                    // cleared, in which case the change is ignored.
                                    val cur = activeStroke.value ?: return@drag
                                    // copy with an extended list gives a new stroke object, so the
                                    // state write triggers a redraw. Each move copies the whole
                                    // point list, so a stroke of n points costs about n squared
                                    // copies over its life.
                                    activeStroke.value = cur.copy(points = cur.points + change.position)
                                    change.consume()
                                }
                                // Commit the stroke if it was not committed during the drag.
                                if (!committed) activeStroke.value?.let { s ->
                                    strokes.value = strokes.value + s
                                }
                                // Cleared in every case, so no stale stroke lingers above the
                                // committed ones before the next touch.
                                activeStroke.value = null
                                down.consume()
                            }
                        }
                    },
            ) {
                (strokes.value + listOfNotNull(activeStroke.value)).forEach { s ->
                    if (s.points.size == 1) {
                        // A one-point stroke cannot form a path, so it is drawn as a filled dot
                        // whose diameter equals the stroke width; a widthPx of 11 gives a radius
                        // of 5.5. takeOrElse turns unspecified eraser ink into the current canvas
                        // color.
                        drawCircle(color = s.color.takeOrElse { canvasColor.value }, radius = s.widthPx / 2f, center = s.points.first())
                        return@forEach
                    }
                    // The path is a straight polyline through the raw points, with no smoothing.
                    // Rendering quality therefore depends on how often move events arrive.
                    val path = Path().apply {
                        moveTo(s.points.first().x, s.points.first().y)
                        s.points.drop(1).forEach { lineTo(it.x, it.y) }
                    }
                    // The round join hides gaps at sharp turns between segments. The cap comes
                    // from the brush, so the stroke ends look the same as in the brush preview.
                    drawPath(path = path, color = s.color.takeOrElse { canvasColor.value }, style = Stroke(width = s.widthPx, cap = s.cap, join = StrokeJoin.Round))
                }
            }

            // ── Top bar ───────────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Close and clear are grouped on the left, while the save button sits alone on the
                // right because of SpaceBetween.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    LiquidIconButton(
                        onClick = onDismiss,
                        backdrop = backdrop,
                        enabled = !isSaving.value,
                        content = { Icon(Icons.Rounded.Close, contentDescription = "Close") },
                    )
                    // Empties the whole stroke list in one step instead of removing the last
                    // stroke. The button is disabled when there is nothing to clear or a save is
                    // running.
                    LiquidIconButton(
                        onClick = { strokes.value = emptyList() },
                        backdrop = backdrop,
                        enabled = strokes.value.isNotEmpty() && !isSaving.value,
                        content = { Icon(Icons.AutoMirrored.Rounded.Undo, contentDescription = "Clear") },
                    )
                }
                // The save button checks for an empty drawing before setting isSaving, so an empty
                // canvas only reports an error and never starts a save.
                LiquidIconButton(
                    onClick = {
                        if (strokes.value.isEmpty()) {
                            onError("Add a drawing before saving.")
                            return@LiquidIconButton
                        }
                        isSaving.value = true
                        scope.launch {
                            try {
                                // Strokes, size and canvas color are read when the coroutine runs.
                                // saveDrawing returns a string that is passed on unchanged to
                                // onDrawingSaved.
                                val savedUrl = saveDrawing(strokes.value, canvasSize.value, canvasColor.value)
                                onDrawingSaved(savedUrl)
                            } catch (e: CancellationException) {
                                // Rethrown so that cancellation of the scope ends the coroutine
                                // normally instead of showing the save error message.
                                throw e
                            } catch (_: Exception) {
                                // Any other failure is turned into one fixed message, and the
                                // exception itself is not passed on.
                                onError("Could not save drawing.")
                            } finally {
                                // Runs on success, failure and cancellation, so the buttons are
                                // enabled again and the spinner goes back to the check icon.
                                isSaving.value = false
                            }
                        }
                    },
                    backdrop = backdrop,
                    enabled = !isSaving.value,
                    content = {
                        if (isSaving.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Icon(Icons.Rounded.Check, contentDescription = "Save")
                    },
                )
            }

            // ── Bottom brush picker bar ───────────────────────────────────────
            BrushPickerBar(
                selectedBrush = selectedBrush.value,
                selectedColor = selectedColor.value,
                canvasColor = canvasColor.value,
                onBrushSelected = { selectedBrush.value = it },
                onStrokeColorClick = {
                    colorPickerTarget.value = ColorTarget.Stroke
                    showColorPicker.value = true
                },
                onCanvasColorClick = {
                    colorPickerTarget.value = ColorTarget.Canvas
                    showColorPicker.value = true
                },
                backdrop = backdrop,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 12.dp, vertical = 16.dp),
            )
        }
    }

    // The sheet is only composed while the flag is set. Both a color pick and a dismissal reset
    // the flag, which removes the sheet.
    if (showColorPicker.value) {
        ColorPickerSheet(
            backdrop = backdrop,
            target = colorPickerTarget.value,
            strokeColor = selectedColor.value,
            canvasColor = canvasColor.value,
            onTargetChange = { colorPickerTarget.value = it },
            onColorSelected = { color ->
                when (colorPickerTarget.value) {
                    // A stroke color change only affects strokes started afterwards, because each
                    // stroke stores its own color when it begins.
                    ColorTarget.Stroke -> selectedColor.value = color
                    // Existing eraser strokes take the new canvas color.
                    ColorTarget.Canvas -> canvasColor.value = color
                }
                showColorPicker.value = false
            },
            onDismiss = { showColorPicker.value = false },
        )
    }
}

// ─── Brush picker bar ─────────────────────────────────────────────────────────

/**
 * One wide segmented control with a button per brush,
 * plus separate stroke/canvas color buttons.
 */
@Composable
private fun BrushPickerBar(
    selectedBrush: BrushType,
    selectedColor: Color,
    canvasColor: Color,
    onBrushSelected: (BrushType) -> Unit,
    onStrokeColorClick: () -> Unit,
    onCanvasColorClick: () -> Unit,
    backdrop: LayerBackdrop,
    modifier: Modifier = Modifier,
) {
    // The brush group takes all width left over after the two fixed-size color buttons, through
    // weight(1f).
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LiquidButtonGroup(
            backdrop = backdrop,
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(2.dp),
        ) {
            // Buttons follow the declaration order of BrushType entries, and exactly one is marked
            // selected by equality with the current brush.
            BrushType.entries.forEach { brush ->
                LiquidButtonGroupButton(
                    onClick = { onBrushSelected(brush) },
                    selected = brush == selectedBrush,
                    contentPadding = PaddingValues(horizontal = 10.dp),
                ) {
                    BrushPreviewIcon(
                        brushType = brush,
                        color = if (brush.isEraser) MaterialTheme.colorScheme.onSurfaceVariant else selectedColor,
                    )
                }
            }
        }

        // The stroke color swatch is a circle and the canvas swatch is a rounded square. The same
        // shapes are used on the sheet's target switcher, so the two can be told apart there.
        LiquidIconButton(
            onClick = onStrokeColorClick,
            backdrop = backdrop,
            content = {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(selectedColor)
                        .border(1.5.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f), CircleShape),
                )
            },
        )

        LiquidIconButton(
            onClick = onCanvasColorClick,
            backdrop = backdrop,
            content = {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(canvasColor)
                        .border(1.5.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f), RoundedCornerShape(5.dp)),
                )
            },
        )
    }
}

/**
 * Draws a small preview of the brush: a diagonal line in the brush's width and cap,
 * with a zig-zag for rough brushes.
 */
@Composable
private fun BrushPreviewIcon(brushType: BrushType, color: Color) {
    // Used to turn the fixed preview widths from dp into pixels for this small canvas.
    val density = LocalDensity.current
    Canvas(modifier = Modifier.size(22.dp)) {
        // Preview widths are fixed per brush here and do not use widthDp. The when is
        // exhaustive, so a new BrushType entry must be given a branch here.
        val strokeW = with(density) {
            // For example, 1.5 dp at density 2 gives a 3-pixel preview line, and the highlighter's
            // 8 dp gives 16 pixels.
            when (brushType) {
                BrushType.Pen -> 1.5f.dp.toPx()
                BrushType.Pencil -> 2.5f.dp.toPx()
                BrushType.Crayon -> 3.5f.dp.toPx()
                BrushType.Marker -> 4.5f.dp.toPx()
                BrushType.Highlighter -> 8f.dp.toPx()
                BrushType.Eraser -> 5f.dp.toPx()
            }
        }
        // Marker and highlighter previews are drawn partly transparent, and the eraser preview is
        // always drawn in the fixed gray, whatever color it is passed.
        val previewColor = when (brushType) {
            BrushType.Marker -> color.copy(alpha = 0.75f)
            BrushType.Highlighter -> color.copy(alpha = 0.5f)
            BrushType.Eraser -> Color(0xFFD1D5DB) // neutral gray
            else -> color
        }
        // The line runs from lower left to upper right, inset by 15 percent on each side. In a 22
        // dp box at density 2 (44 px), it goes from (6.6, 37.4) to (37.4, 6.6).
        val lineStart = Offset(size.width * 0.15f, size.height * 0.85f)
        val lineEnd = Offset(size.width * 0.85f, size.height * 0.15f)
        val path = Path().apply {
            moveTo(lineStart.x, lineStart.y)
            // Brushes with any roughness get three extra points on either side of the diagonal. At
            // x of 0.30 the diagonal would be at y 0.70 and the point sits at 0.66; at x of 0.48
            // it would be 0.52 and the point sits at 0.56, which gives the zig-zag.
            if (brushType.roughnessDp > 0f) {
                lineTo(size.width * 0.30f, size.height * 0.66f)
                lineTo(size.width * 0.48f, size.height * 0.56f)
                lineTo(size.width * 0.63f, size.height * 0.38f)
            }
            lineTo(lineEnd.x, lineEnd.y)
        }
        drawPath(
            path = path,
            color = previewColor,
            style = Stroke(
                width = strokeW,
                cap = brushType.cap,
                join = StrokeJoin.Round,
            ),
        )
    }
}

// ─── Color picker sheet ───────────────────────────────────────────────────────

/**
 * Bottom sheet with a switcher ("Stroke" / "Canvas") that controls which color
 * the palette applies to.
 */
@Composable
private fun ColorPickerSheet(
    backdrop: LayerBackdrop,
    target: ColorTarget,
    strokeColor: Color,
    canvasColor: Color,
    onTargetChange: (ColorTarget) -> Unit,
    onColorSelected: (Color) -> Unit,
    onDismiss: () -> Unit,
) {
    // The highlighted swatch in the palette reflects whatever the active target is currently set to.
    val currentColor = if (target == ColorTarget.Stroke) strokeColor else canvasColor
    // Dismissing the sheet only closes it. No color changes unless a swatch is tapped.
    LiquidModalBottomSheet(
        onDismissRequest = onDismiss,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title and highlighted swatch follow the target, so switching tabs redraws both
            // without closing the sheet.
            Text(
                text = if (target == ColorTarget.Stroke) "Stroke color" else "Canvas color",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )

            // The switcher only changes the target, and each tab shows the current value of its
            // color as a small swatch.
            LiquidButtonGroup(backdrop = backdrop, contentPadding = PaddingValues(2.dp)) {
                LiquidButtonGroupButton(
                    onClick = { onTargetChange(ColorTarget.Stroke) },
                    selected = target == ColorTarget.Stroke,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(strokeColor)
                            .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.5f), CircleShape),
                    )
                }
                LiquidButtonGroupButton(
                    onClick = { onTargetChange(ColorTarget.Canvas) },
                    selected = target == ColorTarget.Canvas,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(canvasColor)
                            .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.5f), RoundedCornerShape(3.dp)),
                    )
                }
            }

            // chunked(5) splits the ten palette colors into two rows of five. A palette whose size
            // isn't a multiple of five would end with a shorter row.
            PaletteColors.chunked(5).forEach { rowColors ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowColors.forEach { color ->
                        val isSelected = color == currentColor
                        // The swatch is clipped before clickable is applied, so the touch ripple
                        // stays inside the circle.
                        Box(
                            modifier = Modifier
                                .size(48.dp)
                                .clip(CircleShape)
                                .background(color)
                                .border(
                                    width = if (isSelected) 3.dp else 1.dp,
                                    color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline.copy(alpha = 0.25f),
                                    shape = CircleShape,
                                )
                                .clickable { onColorSelected(color) },
                            contentAlignment = Alignment.Center,
                        ) {
                            if (isSelected) {
                                Icon(
                                    Icons.Rounded.Check,
                                    null,
                                    Modifier.size(20.dp),
                                    tint = if (colorLuminance(color) < 0.4f) Color.White else Color.Black,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The weights add up to 1, so the result runs from 0 for black to 1 for white. They are applied
 * directly to the stored component values with no linearization; pure green scores 0.7152 and pure
 * blue 0.0722.
 */
private fun colorLuminance(color: Color): Float =
    0.2126f * color.red + 0.7152f * color.green + 0.0722f * color.blue
