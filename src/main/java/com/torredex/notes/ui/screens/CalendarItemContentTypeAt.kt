/*
 * Adapts a per-note content-type function to an index-based one; an index outside items throws.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.database.Note

internal class CalendarItemContentTypeAt(
    private val contentType: (Note) -> Any?,
    private val items: List<Note>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
