/*
 * Keeps user settings in the Java per-user preferences store and mirrors each one in a state flow
 * so observers see changes. Every flow is seeded from the stored value when the manager is built,
 * and each setter writes the store first, then updates its flow. Collectors get the current value
 * on subscribe and later values set through this same instance; writes made through another
 * instance or outside it do not reach these flows.
 */
package com.torredex.notes.data

import java.util.prefs.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class PreferencesManager {
    /**
     * Must stay declared before the flows, because their initializers read it in declaration
     * order.
     */
    private val prefs: Preferences = Preferences.userRoot().node("com.torredex.notes")
    private val themeModeFlow = MutableStateFlow(getThemeModeFromPrefs())
    private val colorThemeFlow = MutableStateFlow(getColorThemeFromPrefs())
    private val languageFlow = MutableStateFlow(getLanguageFromPrefs())
    private val defaultGroupsInitializedFlow = MutableStateFlow(
        prefs.getBoolean("default_groups_initialized", false)
    )
    private val noteSortOptionFlow = MutableStateFlow(getNoteSortOptionFromPrefs())
    private val onboardingCompletedFlow = MutableStateFlow(
        prefs.getBoolean("onboarding_completed", false)
    )
    private val dailyReminderEnabledFlow = MutableStateFlow(
        prefs.getBoolean("daily_reminder_enabled", true)
    )
    /**
     * Stored as minutes since midnight; the default 9 * 60 = 540 means 09:00.
     */
    private val dailyReminderTimeMinutesFlow = MutableStateFlow(
        prefs.getInt("daily_reminder_time_minutes", 9 * 60)
    )

    /**
     * Missing or unknown stored text falls back to DARK, e.g. "SEPIA" gives DARK.
     */
    private fun getThemeModeFromPrefs(): ThemeMode {
        return when (prefs.get("theme_mode", "DARK")) {
            "LIGHT" -> ThemeMode.LIGHT
            "DARK" -> ThemeMode.DARK
            "SYSTEM" -> ThemeMode.SYSTEM
            else -> ThemeMode.DARK
        }
    }
    
    /**
     * Returns the stored code unchecked, so any string saved through setLanguage comes back as it
     * was.
     */
    private fun getLanguageFromPrefs(): String {
        return prefs.get("language", "en")
    }

    private fun getColorThemeFromPrefs(): ColorThemeMode {
        val value = prefs.get("color_theme", "LIQUID")
        // valueOf throws for a name that no constant has, such as one left after a rename, so that
        // value reads as LIQUID.
        return runCatching { ColorThemeMode.valueOf(value) }.getOrDefault(ColorThemeMode.LIQUID)
    }

    private fun getNoteSortOptionFromPrefs(): NoteSortOption {
        val value = prefs.get("note_sort_option", "LAST_EDITED_DESC")
        return runCatching { NoteSortOption.valueOf(value) }.getOrDefault(NoteSortOption.LAST_EDITED_DESC)
    }

    /**
     * Exposed as a plain Flow so callers cannot write the state flow directly.
     */
    val themeMode: Flow<ThemeMode>
        get() = themeModeFlow

    /**
     * Saves the enum name, which is the form getThemeModeFromPrefs reads back.
     */
    suspend fun setThemeMode(mode: ThemeMode) {
        prefs.put("theme_mode", mode.name)
        themeModeFlow.value = mode
    }

    val colorTheme: Flow<ColorThemeMode>
        get() = colorThemeFlow

    suspend fun setColorTheme(mode: ColorThemeMode) {
        prefs.put("color_theme", mode.name)
        colorThemeFlow.value = mode
    }
    
    val language: Flow<String>
        get() = languageFlow

    suspend fun setLanguage(languageCode: String) {
        prefs.put("language", languageCode)
        languageFlow.value = languageCode
    }

    val defaultGroupsInitialized: Flow<Boolean>
        get() = defaultGroupsInitializedFlow

    suspend fun setDefaultGroupsInitialized(initialized: Boolean) {
        prefs.putBoolean("default_groups_initialized", initialized)
        defaultGroupsInitializedFlow.value = initialized
    }

    val noteSortOption: Flow<NoteSortOption>
        get() = noteSortOptionFlow

    suspend fun setNoteSortOption(option: NoteSortOption) {
        prefs.put("note_sort_option", option.name)
        noteSortOptionFlow.value = option
    }

    val onboardingCompleted: Flow<Boolean>
        get() = onboardingCompletedFlow

    suspend fun setOnboardingCompleted(completed: Boolean) {
        prefs.putBoolean("onboarding_completed", completed)
        onboardingCompletedFlow.value = completed
    }

    val dailyReminderEnabled: Flow<Boolean>
        get() = dailyReminderEnabledFlow

    suspend fun setDailyReminderEnabled(enabled: Boolean) {
        prefs.putBoolean("daily_reminder_enabled", enabled)
        dailyReminderEnabledFlow.value = enabled
    }

    val dailyReminderTimeMinutes: Flow<Int>
        get() = dailyReminderTimeMinutesFlow

    /**
     * There is no range check, so the value is stored and emitted as given.
     */
    suspend fun setDailyReminderTimeMinutes(minutesSinceMidnight: Int) {
        prefs.putInt("daily_reminder_time_minutes", minutesSinceMidnight)
        dailyReminderTimeMinutesFlow.value = minutesSinceMidnight
    }
}
