/*
 * Holds settings-screen UI pieces as top-level composable lambdas: the title, back icon, section
 * labels, spacers, loading spinners, button texts, a version footer and a theme-picker preview.
 * Because each is a val, every caller gets the same lambda instance on every recomposition rather
 * than a new one. The receiver type shows where each piece fits: LazyItemScope pieces go into lazy
 * list items, RowScope pieces go into button content, and plain ones go into other slots such as
 * app bar title or icon.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torredex.notes.appVersionName
import com.torredex.notes.data.ColorThemeMode
import com.torredex.notes.data.ThemeMode

import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.account
import ralsara.composeapp.generated.resources.back
import ralsara.composeapp.generated.resources.cancel
import ralsara.composeapp.generated.resources.done
import ralsara.composeapp.generated.resources.general
import ralsara.composeapp.generated.resources.settings
import ralsara.composeapp.generated.resources.support_info
import ralsara.composeapp.generated.resources.version_label

import org.jetbrains.compose.resources.stringResource

internal val settingsTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(Res.string.settings),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts, and the localized back string becomes
 * its accessibility description.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
        contentDescription = stringResource(Res.string.back)
    )
}

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item's content, alongside
 * the section labels below.
 */
internal val topSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}

internal val generalLabel: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionLabel(stringResource(Res.string.general))
}

/**
 * No progress value is passed, so this spinner is indeterminate; its size and stroke are fixed so
 * that it stays small.
 */
internal val loadingIndicator: @Composable () -> Unit = {
    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
}

internal val loadingIndicatorAlt: @Composable () -> Unit = {
    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
}

internal val spacerAfterDebugTools: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}

internal val remindersLabel: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionLabel("Reminders")
}

internal val spacerAfterReminders: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}

internal val accountLabel: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionLabel(stringResource(Res.string.account))
}

internal val spacerAfterAccount: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}

internal val supportInfoLabel: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionLabel(stringResource(Res.string.support_info))
}

/**
 * The top spacer of 24dp sets the footer further apart than the 8dp section gaps. The
 * version_label string is formatted with appVersionName() as its argument, and onSurfaceVariant at
 * 0.6 alpha dims the text.
 */
internal val versionFooter: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
    Text(
        text = stringResource(Res.string.version_label, appVersionName()),
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        textAlign = TextAlign.Center
    )
}

/**
 * The RowScope receiver matches a Material button's content slot, so these lambdas can be passed
 * straight to a button.
 */
internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.cancel))
}

internal val cancelButtonTextAlt: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.cancel))
}

internal val doneButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.done))
}

internal val doneButtonTextAlt: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.done))
}

/**
 * Fixes the theme to LIQUID and the mode to SYSTEM and gives empty callbacks, so selecting or
 * dismissing in this preview changes nothing.
 */
internal val colorThemePickerPreview: @Composable () -> Unit = {
    ColorThemePickerSheet(
        currentTheme = ColorThemeMode.LIQUID,
        onSelect = {},
        currentThemeMode = ThemeMode.SYSTEM,
        onThemeModeChange = {},
        onDismiss = {},
    )
}
