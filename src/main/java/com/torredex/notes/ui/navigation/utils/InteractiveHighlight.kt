package com.torredex.notes.ui.navigation.utils

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Press and drag tracking for the liquid controls. [gestureModifier] follows one pointer without
 * consuming it, so clickable still gets the tap; [pressProgress] runs from 0 to 1 while pressed and
 * [offset] is the drag distance from the press point, both springing back on release. [modifier]
 * draws a soft glow under the pointer while pressed. Animations run in [animationScope].
 */
class InteractiveHighlight(
    private val animationScope: CoroutineScope,
) {
    private val pressProgressAnimation = Animatable(0f)
    private val offsetAnimation = Animatable(Offset.Zero, Offset.VectorConverter)
    private var pressPosition by mutableStateOf(Offset.Zero)

    val pressProgress: Float get() = pressProgressAnimation.value

    val offset: Offset get() = offsetAnimation.value

    val modifier: Modifier = Modifier.drawWithContent {
        drawContent()
        val progress = pressProgress
        if (progress > 0f) {
            drawRect(
                Brush.radialGradient(
                    colors = listOf(Color.White.copy(alpha = 0.2f * progress), Color.Transparent),
                    center = pressPosition,
                    radius = size.minDimension.coerceAtLeast(1f),
                ),
                blendMode = BlendMode.Plus,
            )
        }
    }

    val gestureModifier: Modifier = Modifier.pointerInput(this) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            pressPosition = down.position
            animationScope.launch { pressProgressAnimation.animateTo(1f, spring()) }
            while (true) {
                val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                pressPosition = change.position
                val dragOffset = change.position - down.position
                animationScope.launch { offsetAnimation.snapTo(dragOffset) }
            }
            animationScope.launch { pressProgressAnimation.animateTo(0f, spring()) }
            animationScope.launch { offsetAnimation.animateTo(Offset.Zero, spring()) }
        }
    }
}
