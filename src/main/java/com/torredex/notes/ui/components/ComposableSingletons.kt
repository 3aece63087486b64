/*
 * Holds fixed composable lambdas as single shared instances in nested objects named after the
 * sheets. The slot content is therefore not rebuilt as a new lambda on each composition. The
 * reminder picker's clear, close and month navigation icons sit here, with an empty drag handle
 * for the modal sheet.
 */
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

object ComposableSingletons {
    object LiquidModalBottomSheet {
        // Empty slot content
        internal val emptyDragHandle: @Composable () -> Unit = {}
    }

    object ReminderPickerSheet {
        /**
         * The RowScope receiver means this content can only be invoked inside a row-scoped slot,
         * where the icon and label line up horizontally.
         */
        internal val clearReminderContent: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Rounded.NotificationsOff, contentDescription = null)
            Text(text = "Clear")
        }
        /**
         * The tint reads onSurfaceVariant from the theme when composed, so it follows the active
         * color scheme.
         */
        internal val closeIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = "Close",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        /**
         * Auto-mirrored arrows flip in right-to-left layouts, so "previous" still points toward
         * the start edge.
         */
        internal val previousMonthIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")
        }
        internal val nextMonthIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
        }
    }
}
