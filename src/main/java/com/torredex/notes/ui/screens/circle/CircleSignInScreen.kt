/*
 * Shows a centred sign-in prompt: a heading, a short explanation, an optional status message, then
 * either a spinner or the sign-in button. Every state comes from the parameters, and the only
 * action is onSignIn.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Shown by the Circle auth gate instead of Circle while no user is signed in. While [isLoading]
 * a spinner replaces the button; [statusMessage] explains why sign-in is unavailable or failed.
 */
@Composable
fun CircleSignInScreen(
    isLoading: Boolean,
    statusMessage: String? = null,
    onSignIn: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Sign in to use Circle",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        // The 8.dp gap ties the explanation to the heading; larger gaps separate the status and
        // the button.
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Circle shares notes privately with the friends you add. It needs your account.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // With no status message, neither the message nor its 12.dp spacer is added, so the layout
        // closes up.
        statusMessage?.let {
            Spacer(Modifier.height(12.dp))
            CircleErrorMessage(it)
        }
        // The 24.dp gap above the action is always present, so the button and the spinner sit in
        // the same spot.
        Spacer(Modifier.height(24.dp))
        // While loading, the button is removed entirely, so onSignIn cannot be triggered again
        // until loading ends.
        if (isLoading) {
            CircularProgressIndicator()
        } else {
            Button(onClick = onSignIn) { Text("Sign in with Google") }
        }
    }
}
