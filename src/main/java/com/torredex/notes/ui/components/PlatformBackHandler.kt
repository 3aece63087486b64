package com.torredex.notes.ui.components

import androidx.compose.runtime.Composable

/**
 * The system back action of the platform. The desktop has no system back button or gesture, so
 * nothing calls onBack here; screens close through their own buttons.
 */
@Composable
fun PlatformBackHandler(enabled: Boolean = true, onBack: () -> Unit) = Unit
