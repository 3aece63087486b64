/*
 * Shows a snackbar for a widget pin request's outcome, using whichever of the two caller-supplied
 * messages matches.
 */
package com.torredex.notes.ui.screens

import androidx.compose.material3.SnackbarHostState

import com.torredex.notes.ui.widgets.WidgetInstallResult

private suspend fun showWidgetInstallSnackbar(
    snackbarHostState: SnackbarHostState,
    result: WidgetInstallResult,
    widgetPinRequestedMessage: String,
    widgetPinUnsupportedMessage: String
) {
    // This when has no else branch, so it only compiles while it covers every result.
    val message =
        when (result) {
            WidgetInstallResult.Requested -> widgetPinRequestedMessage

            WidgetInstallResult.Unsupported -> widgetPinUnsupportedMessage
        }

    snackbarHostState.showSnackbar(message)
}
