/*
 * Builds the JVM reminder permission controller, which needs no notification or exact-alarm
 * permission, and hands Compose callers one shared instance of it.
 */
package com.torredex.notes.ui.reminder

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberReminderPermissionController(): ReminderPermissionController =
    remember { permissiveReminderPermissionController() }

// Reports every permission as not required and granted; its actions do nothing.
private fun permissiveReminderPermissionController(): ReminderPermissionController =
    ReminderPermissionController(
        notificationPermissionRequired = false,
        notificationPermissionGranted = true,
        exactAlarmPermissionRequired = false,
        exactAlarmPermissionGranted = true,
        requestNotificationPermission = {},
        openExactAlarmPermissionSettings = {},
        refresh = {},
    )
