/*
 * Renders a sign-in gate as one centred column: a title, a prompt, then a spinner, a sign-in
 * button or nothing, and an optional error message at the bottom. The caller owns the loading
 * flag, the button flag, the message and the click handler, so this screen only shows what it is
 * given.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The desktop window's sign-in gate: the app opens only for a signed-in user.
 */
@Composable
fun DesktopMandatoryLoginScreen(
    isLoading: Boolean,
    showGoogleSignInButton: Boolean,
    message: String?,
    onGoogleSignInClick: () -> Unit,
) {
    // spacedBy with CenterVertically keeps 16 dp gaps between children and centres the whole group
    // vertically, so the column does not stick to the top.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("RalsaRa", style = MaterialTheme.typography.headlineLarge, color = MaterialTheme.colorScheme.onBackground)
        Text(
            "Sign in to open your notes.",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Loading wins over the button, so while a sign-in is in progress no second one can be
        // started, even if showGoogleSignInButton is also true.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp))
        } else if (showGoogleSignInButton) {
            Button(onClick = onGoogleSignInClick) { Text("Sign in with Google") }
        }
        // The message is shown in both cases, below the spinner or the button; a null message adds
        // nothing.
        message?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        }
    }
}
