/*
 * Keeps at most one in-window notice in a shared state flow and draws it. Any code posts a notice
 * through NOTIFICATION_SYSTEM.notify, and DesktopNotificationHost collects the flow, shows the
 * notice and clears it when its timer ends. While the flow holds null the host draws nothing, so
 * it can stay placed in the window the whole time. Dismissal goes through compareAndSet, so a
 * timer that fires for an older notice leaves a newer one in place.
 */
package com.torredex.notes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/**
 * Each value needs its own branch in the host's when, which picks the vector drawn for it.
 */
enum class NativeNotificationIcon { SYNC }

/** Colour of the notice's icon. */
val NativeToneAccent = Color(0xFF7C5CFC)

/** Colour of the notice's edge. */
val NativeToneSuccess = Color(0xFF2E9E6A)

/**
 * accent tints the icon and tone fills the 4 dp strip on the card's leading edge; the caller
 * chooses both, for example NativeToneAccent and NativeToneSuccess.
 */
data class NativeNotification(
    val title: String,
    val body: String,
    val icon: NativeNotificationIcon,
    val accent: Color,
    val tone: Color,
)

/** Notices shown inside the main window, one at a time; a newer notice replaces the shown one. */
object NOTIFICATION_SYSTEM {
    private val _current = MutableStateFlow<NativeNotification?>(null)
    val current: StateFlow<NativeNotification?> = _current

    fun notify(notification: NativeNotification) {
        _current.value = notification
    }

    fun dismiss(notification: NativeNotification) {
        // Clears the flow only while it still holds this notice. MutableStateFlow compares with
        // equals, so an equal notice that was posted again is cleared as well.
        _current.compareAndSet(notification, null)
    }
}

/** Shows the current notice in the top right corner for a few seconds. */
@Composable
fun DesktopNotificationHost() {
    val notification by NOTIFICATION_SYSTEM.current.collectAsState()
    val shown = notification ?: return
    // The effect is keyed on the notice, so a replacement restarts the four-second wait. The early
    // return above drops the effect once the flow is null, which cancels a pending wait.
    LaunchedEffect(shown) {
        delay(4_000)
        NOTIFICATION_SYSTEM.dismiss(shown)
    }
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopEnd) {
        // The tone background with 4 dp start padding, followed by the surface background, leaves
        // a coloured strip along the card's leading edge.
        Row(
            modifier = Modifier
                .background(shown.tone, RoundedCornerShape(12.dp))
                .padding(start = 4.dp)
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            when (shown.icon) {
                NativeNotificationIcon.SYNC -> Icon(Icons.Rounded.Sync, contentDescription = null, tint = shown.accent, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(10.dp))
            Column {
                Text(shown.title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
                Text(shown.body, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
