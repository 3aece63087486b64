/*
 * Shows a message as centred body text in the theme's error colour.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * A Circle action's failure, shown in the error colour.
 */
@Composable
fun CircleErrorMessage(message: String, modifier: Modifier = Modifier) {
    // The caller's modifier is passed through, so width comes from the call site; centring only
    // shows across a wider box, such as fillMaxWidth.
    Text(
        text = message,
        modifier = modifier,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}
