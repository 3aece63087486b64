/*
 * Draws a first-run hint over the notes screen: a centered card with a title and message, and a
 * dashed curved arrow from the card to a target rectangle. The composable reads visibility and
 * target bounds from the controller it is given. It learns the card's own bounds from layout and
 * keeps them in local state. The Canvas needs both rectangles before it draws anything, so the
 * arrow appears only after the card has been placed and the controller has bounds.
 */
package com.torredex.notes.ui.navigation

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torredex.notes.ui.theme.AppRoundedShape

import kotlin.math.atan2

import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.empty_notes
import ralsara.composeapp.generated.resources.empty_notes_tutorial_message

import org.jetbrains.compose.resources.stringResource

/**
 * Static local with a null default, so a screen that has no provider gets null rather than a
 * controller.
 */
val LocalAddNoteTutorialOverlayController = staticCompositionLocalOf<AddNoteTutorialOverlayController?> { null }

@Composable
fun AddNoteTutorialOverlay(
    controller: AddNoteTutorialOverlayController,
    modifier: Modifier = Modifier,
) {
    // Returns before any resource or state is read, so a hidden overlay composes nothing and keeps
    // no remembered bounds.
    if (!controller.isVisible) return

    val emptyNotesTitle = stringResource(Res.string.empty_notes)
    val emptyNotesTutorialMessage = stringResource(Res.string.empty_notes_tutorial_message)
    val lineColor = MaterialTheme.colorScheme.primary
    val calloutShape = remember { AppRoundedShape(24.dp) }
    // Starts null and is filled in by the Column's onGloballyPositioned. That state write causes
    // the Canvas to redraw, so the first frame shows the card without an arrow.
    var calloutBounds by remember { mutableStateOf<Rect?>(null) }
    val overlayTextStyle =
        MaterialTheme.typography.titleMedium.copy(
            fontWeight = FontWeight.SemiBold,
        )
    val calloutContainerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.94f)
    val calloutBorderColor = lineColor.copy(alpha = 0.22f)

    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Dashed curve from the bottom of the callout to the target, ending in an arrowhead.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Both rectangles are used directly as Canvas coordinates. If either is missing, the
            // whole drawing is skipped.
            val targetBounds = controller.targetBounds ?: return@Canvas
            val calloutBounds = calloutBounds ?: return@Canvas
            val strokeWidth = 4.dp.toPx()
            val arrowHeadLength = 14.dp.toPx()
            // Half-angle of the arrowhead in radians, about 35.5 degrees on each side of the
            // line's direction.
            val arrowHeadAngle = 0.62f
            val arrowTipGap = 18.dp.toPx()

            // Starts 10dp above the card's bottom edge, so the dot drawn here overlaps the card.
            val start =
                Offset(
                    x = calloutBounds.center.x,
                    y = calloutBounds.bottom - 10.dp.toPx(),
                )
            // Aims 18% of the way down the target rather than at its center. For a target spanning
            // y 600 to 700, the anchor y is 618.
            val targetAnchor =
                Offset(
                    x = targetBounds.center.x,
                    y = targetBounds.top + ((targetBounds.bottom - targetBounds.top) * 0.18f),
                )
            // Placed straight below the start, so the curve leaves the card heading downward.
            val control1 =
                Offset(
                    x = start.x,
                    y = start.y + 44.dp.toPx(),
                )
            // Placed up and to the left of the anchor, so the curve arrives moving down and to the
            // right.
            val control2 =
                Offset(
                    x = targetAnchor.x - 32.dp.toPx(),
                    y = targetAnchor.y - 58.dp.toPx(),
                )
            // Direction from control2 to the anchor. With the offsets of 32dp and 58dp, this is
            // atan2(58, 32), about 1.07 rad (61 degrees).
            val endAngle = atan2(
                y = targetAnchor.y - control2.y,
                x = targetAnchor.x - control2.x,
            )
            // Pulls the tip back 18dp along that same direction, so the tip stops short of the
            // target. Because the end stays on the line from control2, the curve's final tangent
            // still matches endAngle.
            val end =
                Offset(
                    x = targetAnchor.x - (arrowTipGap * kotlin.math.cos(endAngle)),
                    y = targetAnchor.y - (arrowTipGap * kotlin.math.sin(endAngle)),
                )

            val path =
                Path().apply {
                    moveTo(start.x, start.y)
                    cubicTo(
                        control1.x,
                        control1.y,
                        control2.x,
                        control2.y,
                        end.x,
                        end.y,
                    )
                }

            // Each barb runs 14dp back from the tip, rotated by the half-angle to one side, so the
            // two lines form a V that points along endAngle.
            val leftArrowPoint =
                Offset(
                    x = end.x - (arrowHeadLength * kotlin.math.cos(endAngle - arrowHeadAngle)),
                    y = end.y - (arrowHeadLength * kotlin.math.sin(endAngle - arrowHeadAngle)),
                )
            val rightArrowPoint =
                Offset(
                    x = end.x - (arrowHeadLength * kotlin.math.cos(endAngle + arrowHeadAngle)),
                    y = end.y - (arrowHeadLength * kotlin.math.sin(endAngle + arrowHeadAngle)),
                )

            // Dashes are 14dp on and 10dp off. The round caps also soften each dash end.
            drawPath(
                path = path,
                color = lineColor,
                style = Stroke(
                    width = strokeWidth,
                    cap = StrokeCap.Round,
                    pathEffect = PathEffect.dashPathEffect(
                        intervals = floatArrayOf(14.dp.toPx(), 10.dp.toPx()),
                    ),
                ),
            )

            // The faint halo is drawn before the solid dot so the dot sits on top. Both are drawn
            // after the path, so they cover where the line begins.
            drawCircle(
                color = lineColor.copy(alpha = 0.22f),
                radius = 11.dp.toPx(),
                center = start,
            )
            drawCircle(
                color = lineColor,
                radius = 5.dp.toPx(),
                center = start,
            )

            drawLine(
                color = lineColor,
                start = end,
                end = leftArrowPoint,
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = lineColor,
                start = end,
                end = rightArrowPoint,
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
        }

        // onGloballyPositioned comes after the outer padding and width cap but before the
        // background, so the reported bounds match the visible card, including its inner padding.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 24.dp)
                .widthIn(max = 280.dp)
                .onGloballyPositioned { layoutCoordinates ->
                    calloutBounds = layoutCoordinates.boundsInRoot()
                }
                .background(
                    color = calloutContainerColor,
                    shape = calloutShape,
                )
                .border(
                    width = 1.dp,
                    color = calloutBorderColor,
                    shape = calloutShape,
                )
                .padding(horizontal = 18.dp, vertical = 16.dp),
        ) {
            Text(
                text = emptyNotesTitle,
                style = overlayTextStyle,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The 6dp top padding separates the message from the title.
            Text(
                text = emptyNotesTutorialMessage,
                modifier = Modifier.padding(top = 6.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
