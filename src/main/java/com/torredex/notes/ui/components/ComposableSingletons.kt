package com.torredex.notes.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is stored once in an object, so every use gets the same instance.
 */
object ComposableSingletons {
    object LiquidModalBottomSheetKt {
        // Empty slot content
        internal val lambda694059753: @Composable () -> Unit = {}
    }

    object ReminderPickerSheetKt {
        /**
         * The RowScope receiver lets this content sit in a Row-based slot.
         */
        internal val lambda822976949: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Rounded.NotificationsOff, contentDescription = null)
            Text(text = "Clear")
        }
        internal val lambda50071352: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = "Close",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        internal val lambda812455694: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")
        }
        internal val lambda1391546171: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
        }
    }
}
