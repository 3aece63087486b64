package com.torredex.notes.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

// Shows no sheet here; dismisses right away on first composition.
@Composable
fun UpsellBottomSheet(
    onDismiss: () -> Unit,
    onGoPremium: () -> Unit,
    onAdRewarded: () -> Unit,
) {
    // Unit key runs this once per entry, not per recomposition; other callbacks never fire.
    LaunchedEffect(Unit) { onDismiss() }
}
