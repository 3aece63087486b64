/*
 * Selects which of the two widgets a pinWidget call asks to place.
 */
package com.torredex.notes.ui.widgets

enum class WidgetInstallTarget {
    NOTES_LIST,
    QUICK_ACTIONS
}
