/*
 * Wraps the settings view model's daily reminder toggle as a one-argument function taking the new
 * enabled state.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.ui.viewmodels.SettingsViewModel

private class SetDailyReminderEnabledFunction(
    private val receiver: SettingsViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        receiver.setDailyReminderEnabled(enabled)
    }
}
