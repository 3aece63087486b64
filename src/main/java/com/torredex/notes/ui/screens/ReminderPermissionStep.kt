/*
 * Names the two reminder permission steps, Notifications and ExactAlarm.
 */
package com.torredex.notes.ui.screens

private enum class ReminderPermissionStep { Notifications, ExactAlarm }
