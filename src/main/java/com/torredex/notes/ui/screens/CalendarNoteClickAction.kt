/*
 * A click callback object that passes the held note's id to onNoteClick.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.database.Note

internal class CalendarNoteClickAction(
    private val onNoteClick: (Long) -> Unit,
    private val note: Note
) : () -> Unit {
    override fun invoke() {
        onNoteClick(note.id)
    }
}
