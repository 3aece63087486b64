/*
 * Root composable that pulls preferences and the sync coordinator from Koin, turns the stored
 * theme and language into UI settings, and hands launch actions to AppNavigation inside
 * RalsaRaTheme. Preference flows feed composable state, and side effects start sync and ask for
 * notification permission.
 */
package com.torredex.notes

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import com.torredex.notes.data.ColorThemeMode
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.ThemeMode
import com.torredex.notes.sync.SyncCoordinator
import com.torredex.notes.ui.navigation.AppNavigation
import com.torredex.notes.ui.reminder.rememberReminderPermissionController
import com.torredex.notes.ui.theme.RalsaRaTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.KoinContext
import org.koin.compose.koinInject

@Composable
fun App(
    initialLaunchAction: AppLaunchAction? = null,
    launchActions: Flow<AppLaunchAction>? = null,
    onOpenNote: ((Long) -> Unit)? = null
) {
    KoinContext {
        val preferencesManager: PreferencesManager = koinInject()
        val syncCoordinator: SyncCoordinator = koinInject()
        // These initial values apply until the flow first emits, so the first frame draws dark
        // with LIQUID colors.
        val themeMode by preferencesManager.themeMode.collectAsState(initial = ThemeMode.DARK)
        val colorTheme by preferencesManager.colorTheme.collectAsState(initial = ColorThemeMode.LIQUID)
        // Null until the first emission, so no language is applied before the stored one is known;
        // keyed on preferencesManager.
        val languageCode by produceState<String?>(initialValue = null, preferencesManager) {
            preferencesManager.language.collectLatest { value = it }
        }
        val isDarkTheme = when (themeMode) {
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
            // SYSTEM follows the device setting.
            ThemeMode.SYSTEM -> isSystemInDarkTheme()
        }
        languageCode?.let { ApplyAppLanguage(it) }
        // Keyed on the coordinator, so start then requestSync run once per instance, in that
        // order.
        LaunchedEffect(syncCoordinator) {
            syncCoordinator.start()
            syncCoordinator.requestSync()
        }
        val reminderPermissionController = rememberReminderPermissionController()
        // Runs once on first composition; prompts only when the permission is required and not yet
        // granted.
        LaunchedEffect(Unit) {
            if (reminderPermissionController.notificationPermissionRequired && !reminderPermissionController.notificationPermissionGranted) {
                reminderPermissionController.requestNotificationPermission()
            }
        }

        RalsaRaTheme(darkTheme = isDarkTheme, colorTheme = colorTheme) {
            AppNavigation(
                initialLaunchAction = initialLaunchAction,
                launchActions = launchActions,
                onOpenNote = onOpenNote
            )
        }
    }
}
