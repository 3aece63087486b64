/*
 * Maps a lazy-list index to a content type by passing the item at that index to contentType.
 */
package com.torredex.notes.ui.screens

internal data class NotesListContentItemType(
    val contentType: (Any?) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
