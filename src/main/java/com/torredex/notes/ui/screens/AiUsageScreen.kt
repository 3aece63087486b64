/*
 * Shows the user's AI write allowances and opens a credit packs sheet. The stateful overload
 * collects AiUsageViewModel.uiState, keeps whether the sheet is open, and hands everything to the
 * stateless overload. The stateless overload renders one of three things: a loading spinner, an
 * error with a retry button, or the loaded counters. A completed purchase closes the sheet and
 * asks the view model to refresh, so the new balance arrives through the same uiState flow.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torredex.notes.ui.components.CreditPackBottomSheet
import com.torredex.notes.ui.viewmodels.AiUsageUiState
import com.torredex.notes.ui.viewmodels.AiUsageViewModel
import kotlin.time.Duration.Companion.days

/** The AI usage route: the counters of [AiUsageViewModel] and the credit packs sheet. */
@Composable
fun AiUsageScreen(viewModel: AiUsageViewModel, onBack: () -> Unit) {
    // Each new value of the view model's state flow recomposes this function with the latest
    // state.
    val uiState by viewModel.uiState.collectAsState()
    // The sheet's open flag lives only here, kept across recompositions by remember; the stateless
    // overload only reports the click.
    var showCreditPacks by remember { mutableStateOf(false) }
    AiUsageScreen(
        uiState = uiState,
        onGetCreditsClicked = { showCreditPacks = true },
        onBack = onBack,
        onRetry = viewModel::refresh,
    )
    // The sheet is composed after the screen, outside its Scaffold, and only while the flag is
    // set. It gets the reset instant only in the Loaded state, and null while loading or after an
    // error.
    if (showCreditPacks) {
        CreditPackBottomSheet(
            premiumResetAt = (uiState as? AiUsageUiState.Loaded)?.usage?.premiumResetAt,
            onDismiss = { showCreditPacks = false },
            onPurchaseCompleted = {
                showCreditPacks = false
                viewModel.refresh()
            },
        )
    }
}

/**
 * Free writes left, the rewarded pool and the credit balance; for premium, the premium writes left
 * and the date they reset. The limits are those [com.torredex.notes.ai.AiWriteGatekeeper] applies.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiUsageScreen(
    uiState: AiUsageUiState,
    onGetCreditsClicked: () -> Unit,
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = AiUsageScreenSingletons.getTitleLambda(),
                navigationIcon = {
                    IconButton(onClick = onBack, content = AiUsageScreenSingletons.getBackIconLambda())
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp)) {
            // Each state emits its own items: Loading one spinner, Error a message and a retry
            // button, Loaded the counter rows and the credits button.
            when (uiState) {
                AiUsageUiState.Loading -> item(content = AiUsageScreenSingletons.getLoadingItemLambda())
                is AiUsageUiState.Error -> {
                    item { Text(uiState.message, modifier = Modifier.padding(vertical = 16.dp)) }
                    item { OutlinedButton(onClick = onRetry) { Text("Try again") } }
                }
                is AiUsageUiState.Loaded -> {
                    val usage = uiState.usage
                    // Free writes left is 2 minus those used, floored at 0, so with freeWritesUsed
                    // 3 the row reads 0 of 2 rather than -1 of 2.
                    item {
                        ListItem(
                            headlineContent = { Text("Free writes left") },
                            trailingContent = { Text("${(2 - usage.freeWritesUsed).coerceAtLeast(0)} of 2") },
                        )
                    }
                    item {
                        ListItem(
                            headlineContent = { Text("Rewarded writes") },
                            trailingContent = { Text(usage.rewardedWritesPool.toString()) },
                        )
                    }
                    item {
                        ListItem(
                            headlineContent = { Text("Credit balance") },
                            trailingContent = { Text(usage.creditPackBalance.toString()) },
                        )
                    }
                    // The premium rows appear only for premium users. The same floor applies, so
                    // 15 used reads 35 of 50.
                    if (uiState.isPremium) {
                        item {
                            ListItem(
                                headlineContent = { Text("Premium writes left") },
                                trailingContent = { Text("${(50 - usage.premiumWritesUsed).coerceAtLeast(0)} of 50") },
                            )
                        }
                        // Adding 30 days to the last reset gives the next one. take(10) keeps the
                        // year-month-day head of the instant's ISO-8601 text, which is written in
                        // UTC, so the day shown is the UTC day.
                        item {
                            // The premium count resets once its last reset is 30 days old.
                            ListItem(
                                headlineContent = { Text("Premium writes reset on") },
                                trailingContent = { Text((usage.premiumResetAt + 30.days).toString().take(10)) },
                            )
                        }
                    }
                    item(content = AiUsageScreenSingletons.getGetMoreItemLambda())
                    item {
                        // In the stateful overload this click only opens the credit packs sheet.
                        Button(onClick = onGetCreditsClicked, modifier = Modifier.padding(vertical = 8.dp)) {
                            Text("Get credits", style = MaterialTheme.typography.labelLarge)
                        }
                    }
                }
            }
        }
    }
}
