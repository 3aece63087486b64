package com.torredex.notes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torredex.notes.subscription.SubscriptionManager
import com.torredex.notes.subscription.SubscriptionStatus
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.sync.SyncProfileState
import com.torredex.notes.ui.components.ProfileAvatar
import com.torredex.notes.ui.sync.SyncGoogleSignInEffect
import com.torredex.notes.ui.viewmodels.ProfileStats
import com.torredex.notes.ui.viewmodels.ProfileViewModel
import com.torredex.notes.ui.viewmodels.SyncUiState
import com.torredex.notes.ui.viewmodels.SyncViewModel
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.guest_user
import org.jetbrains.compose.resources.stringResource

/**
 * The profile: the account (Google sign-in, username, sign out), note counts, and links to the
 * plan, AI credits, settings and the archive.
 */
@Composable
fun ProfileScreen(
    syncVm: SyncViewModel,
    profileVm: ProfileViewModel,
    subscriptionStatus: SubscriptionStatus,
    onBack: () -> Unit,
    onGoToPrivacy: () -> Unit,
    onGoToTasks: () -> Unit,
    onSubscriptionClick: () -> Unit,
    onAiUsageClick: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val uiState by syncVm.uiState.collectAsState()
    val stats by profileVm.stats.collectAsState()
    val subscriptionManager: SubscriptionManager = koinInject()
    val scope = rememberCoroutineScope()

    // Collects the sign-in requests of connectWithGoogle and runs the desktop browser sign-in.
    SyncGoogleSignInEffect(syncVm)

    ProfileScreenContent(
        uiState = uiState,
        stats = stats,
        subscriptionStatus = subscriptionStatus,
        onNavigateBack = onBack,
        onRequestSignIn = syncVm::connectWithGoogle,
        onSubmitUsername = { username -> syncVm.updateUsername(username) {} },
        onSignOut = syncVm::signOut,
        onRestorePurchases = { scope.launch { subscriptionManager.restorePurchases() } },
        onRefreshSubscription = { scope.launch { subscriptionManager.restorePurchases() } },
        onNavigateToAiCredits = onAiUsageClick,
        onSubscriptionClick = onSubscriptionClick,
        onOpenSettings = onOpenSettings,
        onGoToPrivacy = onGoToPrivacy,
        onGoToTasks = onGoToTasks,
        onSnackbarShown = syncVm::dismissSnackbarMessage,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreenContent(
    uiState: SyncUiState,
    stats: ProfileStats,
    subscriptionStatus: SubscriptionStatus,
    onNavigateBack: () -> Unit,
    onRequestSignIn: () -> Unit,
    onSubmitUsername: (String) -> Unit,
    onSignOut: () -> Unit,
    onRestorePurchases: () -> Unit,
    onRefreshSubscription: () -> Unit,
    onNavigateToAiCredits: () -> Unit,
    onSubscriptionClick: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    onGoToPrivacy: () -> Unit = {},
    onGoToTasks: () -> Unit = {},
    onSnackbarShown: () -> Unit = {},
) {
    val snackbarHostState = remember { SnackbarHostState() }
    var showUsernameDialog by remember { mutableStateOf(false) }
    val authState = uiState.authState
    val profile = (uiState.profileState as? SyncProfileState.Loaded)?.profile

    LaunchedEffect(uiState.snackbarMessage) {
        uiState.snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            onSnackbarShown()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ProfileScreenSingletons.profileTitle,
                navigationIcon = {
                    IconButton(onClick = onNavigateBack, content = ProfileScreenSingletons.backIcon)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    ProfileAvatar(uiState, isPremium = subscriptionStatus.isPremium)
                    if (authState is SyncAuthState.Authenticated) {
                        Text(
                            text = profile?.displayName ?: authState.email ?: stringResource(Res.string.guest_user),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                        profile?.username?.let { Text("@$it", color = MaterialTheme.colorScheme.primary) }
                        authState.email?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton(
                                onClick = { showUsernameDialog = true },
                                enabled = !uiState.isUpdatingUsername,
                            ) { Text("Change username") }
                            OutlinedButton(onClick = onSignOut) { Text("Sign out") }
                        }
                    } else {
                        Text(stringResource(Res.string.guest_user), style = MaterialTheme.typography.titleLarge)
                        Text(
                            text = when {
                                !uiState.isConfigured -> "Sync isn't set up on this computer."
                                authState is SyncAuthState.Error -> authState.message
                                else -> "Sign in to sync your notes and use AI writing."
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Button(
                            onClick = onRequestSignIn,
                            enabled = uiState.isConfigured && authState !is SyncAuthState.Initializing,
                            content = ProfileScreenSingletons.signInButtonText,
                        )
                    }
                }
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    StatCard("Notes", stats.notesCount, Modifier.weight(1f))
                    StatCard("Archived", stats.archivedCount, Modifier.weight(1f))
                }
            }
            item(content = ProfileScreenSingletons.sectionSpacer)
            item { SectionHeader("Plan") }
            item {
                ListItem(
                    headlineContent = { Text(if (subscriptionStatus.isPremium) "Premium" else "Free") },
                    supportingContent = {
                        Text(if (subscriptionStatus.isPremium) "See your plan" else "See what Premium adds")
                    },
                    modifier = Modifier.clickable(onClick = onSubscriptionClick),
                )
            }
            // Restore and refresh need a store package, which only a configured store has.
            if (subscriptionStatus.isPackageConfigured) {
                item {
                    ListItem(
                        headlineContent = { Text("Restore purchases") },
                        modifier = Modifier.clickable(onClick = onRestorePurchases),
                    )
                }
                item {
                    ListItem(
                        headlineContent = { Text("Refresh subscription") },
                        modifier = Modifier.clickable(onClick = onRefreshSubscription),
                    )
                }
            }
            item {
                Box(Modifier.clickable(onClick = onNavigateToAiCredits)) {
                    ProfileScreenSingletons.aiCreditsRow()
                }
            }
            item(content = ProfileScreenSingletons.moreSectionHeader)
            item {
                ListItem(
                    headlineContent = { Text("Settings") },
                    modifier = Modifier.clickable(onClick = onOpenSettings),
                )
            }
            item {
                ListItem(
                    headlineContent = { Text("Privacy & sync") },
                    modifier = Modifier.clickable(onClick = onGoToPrivacy),
                )
            }
            item {
                ListItem(
                    headlineContent = { Text("Archived notes") },
                    modifier = Modifier.clickable(onClick = onGoToTasks),
                )
            }
            item(content = ProfileScreenSingletons.sectionSpacer)
        }
    }

    if (showUsernameDialog) {
        var username by remember { mutableStateOf(profile?.username.orEmpty()) }
        AlertDialog(
            onDismissRequest = { showUsernameDialog = false },
            title = { Text("Change username") },
            text = {
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it },
                    label = ProfileScreenSingletons.usernameLabel,
                    prefix = ProfileScreenSingletons.usernamePrefix,
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onSubmitUsername(username)
                        showUsernameDialog = false
                    },
                ) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { showUsernameDialog = false }, content = ProfileScreenSingletons.cancelButtonText)
            },
        )
    }
}

/** A heading over a group of profile rows. */
@Composable
fun SectionHeader(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
    )
}

@Composable
private fun StatCard(label: String, value: Int, modifier: Modifier = Modifier) {
    Card(modifier = modifier) {
        Column(Modifier.padding(16.dp)) {
            Text(value.toString(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
