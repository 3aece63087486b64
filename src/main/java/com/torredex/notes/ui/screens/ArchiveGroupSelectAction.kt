/*
 * A no-argument callback that passes its captured group to onSetGroup when invoked.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.database.NoteGroup

internal class ArchiveGroupSelectAction(private val onSetGroup: (NoteGroup) -> Unit, private val group: NoteGroup) : () -> Unit {
    override fun invoke() {
        onSetGroup(group)
    }
}
