/*
 * Ad placement slots passed to the banner and native ad composables.
 */
package com.torredex.notes.ui.ads

enum class AdPlacement {
    NOTES_LIST,
    NOTE_DETAIL,
    NOTES_LIST_NATIVE,
    CALENDAR_NATIVE,
    NOTES_LIST_NATIVE_BANNER,
}
