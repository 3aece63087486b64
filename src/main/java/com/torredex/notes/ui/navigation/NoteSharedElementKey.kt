/*
 * Sealed key whose Container case compares equal by note id.
 */
package com.torredex.notes.ui.navigation

internal sealed class NoteSharedElementKey {
    data class Container(val noteId: Long) : NoteSharedElementKey()
}
