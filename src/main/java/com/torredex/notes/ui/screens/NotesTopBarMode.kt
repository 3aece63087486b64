/*
 * Lists the three modes of the notes top bar.
 */
package com.torredex.notes.ui.screens

internal enum class NotesTopBarMode { Default, Search, Selection }
