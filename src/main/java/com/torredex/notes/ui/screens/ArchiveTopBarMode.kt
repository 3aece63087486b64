/*
 * Enumerates the three modes a top bar can switch between.
 */
package com.torredex.notes.ui.screens

internal enum class ArchiveTopBarMode {
    Default,
    Search,
    Selection
}
