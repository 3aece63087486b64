/*
 * Bundles read-only notification and exact-alarm permission flags with callbacks to request, open
 * settings and refresh; a changed state needs a new instance.
 */
package com.torredex.notes.ui.reminder

class ReminderPermissionController(
    val notificationPermissionRequired: Boolean,
    val notificationPermissionGranted: Boolean,
    val exactAlarmPermissionRequired: Boolean,
    val exactAlarmPermissionGranted: Boolean,
    val requestNotificationPermission: () -> Unit,
    val openExactAlarmPermissionSettings: () -> Unit,
    val refresh: () -> Unit,
)
