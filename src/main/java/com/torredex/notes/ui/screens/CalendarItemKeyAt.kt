/*
 * Turns a per-note Long key function into an index-based key lookup over items.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.database.Note

internal class CalendarItemKeyAt(
    private val key: (Note) -> Long,
    private val items: List<Note>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
