package com.torredex.notes.ui.reminder

import androidx.compose.runtime.Composable

// Does nothing on this platform.
@Composable
fun ReminderNotificationPermissionEffect(enabled: Boolean) = Unit
