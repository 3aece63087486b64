/*
 * This JVM variant shows no UI: on entering composition it calls onDismiss once and ignores the
 * other parameters.
 */
package com.torredex.notes.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlin.time.Instant

@Composable
fun CreditPackBottomSheet(
    premiumResetAt: Instant?,
    onDismiss: () -> Unit,
    onPurchaseCompleted: () -> Unit
) {
    LaunchedEffect(Unit) {
        onDismiss()
    }
}
