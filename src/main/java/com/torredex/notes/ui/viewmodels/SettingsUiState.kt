package com.torredex.notes.ui.viewmodels

/** Immutable UI state for settings screen action feedback. */
data class SettingsUiState(
    val isGeneratingDummyNotes: Boolean = false,
    val isCreatingAllBlocksSampleNote: Boolean = false,
    val snackbarMessage: String? = null,
)
