/*
 * Outcome of a pin request: either requested or not supported.
 */
package com.torredex.notes.ui.widgets

enum class WidgetInstallResult {
    Requested,
    Unsupported
}
