/*
 * Renders the settings list and the three pickers that change its values, reading every setting
 * from the view model's flows and writing changes back through its setters. Three local flags
 * choose which picker is open; each picker is drawn after the Scaffold, so it overlays the list
 * only while its flag is true and closes by resetting that flag. The theme sheet saves each tap at
 * once, while the language and time dialogs save only when Done is pressed. Snackbar messages go
 * from the view model's ui state into a shared host and are then cleared.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torredex.notes.data.ColorThemeMode
import com.torredex.notes.data.ThemeMode
import com.torredex.notes.isDebugBuild
import com.torredex.notes.ui.components.LiquidModalBottomSheet
import com.torredex.notes.ui.theme.displayName
import com.torredex.notes.ui.theme.getBasePrimaryColor
import com.torredex.notes.ui.viewmodels.SettingsViewModel
import org.jetbrains.compose.resources.stringResource

/**
 * Settings: look (theme mode and colour theme), language, the daily reminder, cloud sync and, in
 * debug runs only, sample notes. The chosen values are kept by [SettingsViewModel].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onBack: () -> Unit,
    isSignedIn: Boolean,
    onSyncAction: () -> Unit,
) {
    // collectAsState turns each flow into Compose state, so a new emitted value recomposes the
    // screen and the rows that read it.
    val uiState by viewModel.uiState.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val colorTheme by viewModel.colorTheme.collectAsState()
    val languageCode by viewModel.language.collectAsState()
    val dailyReminderEnabled by viewModel.dailyReminderEnabled.collectAsState()
    val dailyReminderTimeMinutes by viewModel.dailyReminderTimeMinutes.collectAsState()
    // remember keeps these flags across recompositions, but they are lost when the screen leaves
    // composition, so every picker starts closed.
    var showThemePicker by remember { mutableStateOf(false) }
    var showLanguagePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // A single remembered host is shared by the SnackbarHost in the Scaffold and by the effect
    // below, so both use the same snackbar queue.
    val snackbarHostState = remember { SnackbarHostState() }

    // Each message is shown once and then cleared in the view model.
    LaunchedEffect(uiState.snackbarMessage) {
        // The effect restarts whenever the message changes, and a null message does nothing.
        // showSnackbar suspends until the snackbar is dismissed or times out, so the view model
        // clears the message only after it has been seen.
        uiState.snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.dismissSnackbarMessage()
        }
    }

    // innerPadding from the Scaffold is applied to the list so the first rows are not drawn under
    // the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = settingsTitle,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            item(content = topSpacer)
            item(content = generalLabel)
            // The supporting line joins the colour theme name and the mode label with a middle
            // dot, and the swatch shows that theme's base primary colour.
            item {
                ListItem(
                    headlineContent = { Text("Theme") },
                    supportingContent = { Text("${colorTheme.displayName()} · ${themeMode.label()}") },
                    trailingContent = {
                        Box(Modifier.size(24.dp).background(getBasePrimaryColor(colorTheme), CircleShape))
                    },
                    modifier = Modifier.clickable { showThemePicker = true },
                )
            }
            item {
                // firstOrNull gives null when the stored code matches no entry in appLanguages,
                // and in that case the row reads "System".
                val language = appLanguages.firstOrNull { it.code == languageCode }
                ListItem(
                    headlineContent = { Text("Language") },
                    supportingContent = {
                        Text(language?.let { "${it.emoji} ${stringResource(it.displayName)}" } ?: "System")
                    },
                    modifier = Modifier.clickable { showLanguagePicker = true },
                )
            }
            // Debug tools stay hidden unless the debug setting is on.
            if (isDebugBuild()) {
                // The loading indicator fills the trailing slot only while the flag is set, and
                // null leaves the slot empty. The click is not disabled during generation, so a
                // second tap calls generateDummyNotes again.
                item {
                    ListItem(
                        headlineContent = { Text("Generate sample notes") },
                        trailingContent = if (uiState.isGeneratingDummyNotes) loadingIndicator else null,
                        modifier = Modifier.clickable { viewModel.generateDummyNotes() },
                    )
                }
                item {
                    ListItem(
                        headlineContent = { Text("Create a note with every block") },
                        trailingContent = if (uiState.isCreatingAllBlocksSampleNote) loadingIndicatorAlt else null,
                        modifier = Modifier.clickable { viewModel.createAllBlocksSampleNote() },
                    )
                }
                item(content = spacerAfterDebugTools)
            }
            item(content = remindersLabel)
            // The method reference hands the switch's new checked value straight to the view
            // model. The switch shows the new position only after dailyReminderEnabled emits it
            // back.
            item {
                ListItem(
                    headlineContent = { Text("Daily reminder") },
                    trailingContent = {
                        Switch(checked = dailyReminderEnabled, onCheckedChange = viewModel::setDailyReminderEnabled)
                    },
                )
            }
            // The stored value is minutes since midnight, formatted by formatMinutesOfDay; for
            // example 1085 gives 18 and 5 and shows "18:05".
            item {
                ListItem(
                    headlineContent = { Text("Reminder time") },
                    supportingContent = { Text(formatMinutesOfDay(dailyReminderTimeMinutes)) },
                    modifier = Modifier.clickable { showTimePicker = true },
                )
            }
            item(content = spacerAfterReminders)
            item(content = accountLabel)
            // Only the labels depend on isSignedIn. A click always calls onSyncAction, so the
            // caller decides whether that means signing in or syncing.
            item {
                ListItem(
                    headlineContent = { Text(if (isSignedIn) "Sync now" else "Sign in to sync") },
                    supportingContent = {
                        Text(if (isSignedIn) "Send and fetch your notes" else "Keep notes on all your devices")
                    },
                    modifier = Modifier.clickable(onClick = onSyncAction),
                )
            }
            item(content = spacerAfterAccount)
            item(content = supportInfoLabel)
            item(content = versionFooter)
        }
    }

    // The sheet gets the view model setters directly, so each chip or theme tap is saved at once.
    // Only dismissing the sheet resets the flag.
    if (showThemePicker) {
        ColorThemePickerSheet(
            currentTheme = colorTheme,
            onSelect = viewModel::setColorTheme,
            currentThemeMode = themeMode,
            onThemeModeChange = viewModel::setThemeMode,
            onDismiss = { showThemePicker = false },
        )
    }

    if (showLanguagePicker) {
        // This remember sits inside the if block, so the draft is dropped when the dialog closes
        // and starts again from the current languageCode each time the dialog opens. Taps change
        // only this draft, so dismissing or pressing Cancel leaves the stored language unchanged.
        var selected by remember { mutableStateOf(languageCode) }
        AlertDialog(
            onDismissRequest = { showLanguagePicker = false },
            title = { Text("Language") },
            text = {
                Column {
                    // The whole row and its radio button both set the same draft code, so tapping
                    // the label selects the language just as the button does.
                    appLanguages.forEach { language ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { selected = language.code },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = selected == language.code, onClick = { selected = language.code })
                            Text("${language.emoji} ${stringResource(language.displayName)}")
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.setLanguage(selected)
                        showLanguagePicker = false
                    },
                    content = doneButtonText,
                )
            },
            dismissButton = { TextButton(onClick = { showLanguagePicker = false }, content = cancelButtonText) },
        )
    }

    if (showTimePicker) {
        // The stored minutes are split into hour and minute; for example 570 gives hour 9 and
        // minute 30. These initial values are read only when the state is first created, and the
        // state lives only while the dialog is shown.
        val timePickerState = rememberTimePickerState(
            initialHour = dailyReminderTimeMinutes / 60,
            initialMinute = dailyReminderTimeMinutes % 60,
        )
        // Done passes the picker's current hour and minute to setDailyReminderTime. Dismissing or
        // pressing Cancel closes the dialog without saving.
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            text = { TimePicker(state = timePickerState) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.setDailyReminderTime(timePickerState.hour, timePickerState.minute)
                        showTimePicker = false
                    },
                    content = doneButtonTextAlt,
                )
            },
            dismissButton = { TextButton(onClick = { showTimePicker = false }, content = cancelButtonTextAlt) },
        )
    }
}

/** A section heading of the settings list. */
@Composable
fun SettingsSectionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * The look picker: light, dark or system mode, and the 16 colour themes, each with its base
 * colour. A choice applies at once; the sheet stays open until dismissed.
 */
@Composable
fun ColorThemePickerSheet(
    currentTheme: ColorThemeMode,
    onSelect: (ColorThemeMode) -> Unit,
    currentThemeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
    onDismiss: () -> Unit,
) {
    // The mode chips sit above the theme list, and only the list scrolls, so the chips stay
    // visible while the user browses themes.
    LiquidModalBottomSheet(onDismissRequest = onDismiss) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // There is one chip per ThemeMode entry. A chip is selected when its mode equals
            // currentThemeMode, so exactly one shows as selected. Tapping the selected chip calls
            // onThemeModeChange again with the same mode.
            ThemeMode.entries.forEach { mode ->
                FilterChip(
                    selected = mode == currentThemeMode,
                    onClick = { onThemeModeChange(mode) },
                    label = { Text(mode.label()) },
                )
            }
        }
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // Each row draws a 28dp swatch of the theme's base colour with a 1dp outline border.
            // The check mark appears only on the row equal to currentTheme.
            ColorThemeMode.entries.forEach { theme ->
                ListItem(
                    headlineContent = { Text(theme.displayName()) },
                    leadingContent = {
                        Box(
                            Modifier
                                .size(28.dp)
                                .background(getBasePrimaryColor(theme), CircleShape)
                                .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape),
                        )
                    },
                    trailingContent = if (theme == currentTheme) {
                        { Icon(Icons.Filled.Check, contentDescription = null) }
                    } else {
                        // null leaves the trailing slot empty, so rows that are not selected show
                        // no icon.
                        null
                    },
                    modifier = Modifier.clickable { onSelect(theme) },
                )
            }
        }
    }
}

/**
 * The label comes from the enum constant's name: it is lowercased and then its first letter is
 * capitalised, so an entry named DARK becomes "Dark".
 */
private fun ThemeMode.label(): String = name.lowercase().replaceFirstChar(Char::uppercase)

// Minutes since midnight as HH:MM, e.g. 570 becomes "09:30".
private fun formatMinutesOfDay(minutes: Int): String =
    "%02d:%02d".format(minutes / 60, minutes % 60)
