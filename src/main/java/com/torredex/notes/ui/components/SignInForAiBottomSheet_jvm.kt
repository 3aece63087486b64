package com.torredex.notes.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

// Shows no sheet here; dismisses right away on first composition.
@Composable
fun SignInForAiBottomSheet(onDismiss: () -> Unit, onSignedIn: () -> Unit) { LaunchedEffect(Unit) { onDismiss() } }
