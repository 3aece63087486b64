/*
 * Wraps the settings view model's dummy-note generation as a no-argument callable object.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.ui.viewmodels.SettingsViewModel

private class GenerateDummyNotesFunction(
    private val receiver: SettingsViewModel
) : Function0<Unit> {
    override fun invoke() {
        receiver.generateDummyNotes()
    }
}
