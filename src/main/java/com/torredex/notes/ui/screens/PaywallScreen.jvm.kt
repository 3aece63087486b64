/*
 * Shows nothing, calls onDismiss once on first composition and never calls onPurchaseCompleted.
 */
package com.torredex.notes.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

@Composable
fun PaywallScreen(
    onDismiss: () -> Unit,
    onPurchaseCompleted: () -> Unit,
) {
    // Dismiss immediately on JVM.
    LaunchedEffect(Unit) { onDismiss() }
}
