package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torredex.notes.subscription.SubscriptionStatus
import kotlin.time.Instant

/** The plan of a premium user: its product, when it renews or ends, and a way to change it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PremiumActiveScreen(
    subscriptionStatus: SubscriptionStatus,
    onBack: () -> Unit,
    onChangePlan: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Premium") },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = if (subscriptionStatus.isPremium) "Premium is active" else "Premium is not active",
                style = MaterialTheme.typography.headlineSmall,
            )
            subscriptionStatus.productId?.let { Text("Plan: $it") }
            subscriptionStatus.expiresAtMs?.let {
                Text("Renews or ends on ${Instant.fromEpochMilliseconds(it).toString().take(10)}")
            }
            Button(onClick = onChangePlan) { Text("Change plan") }
        }
    }
}
