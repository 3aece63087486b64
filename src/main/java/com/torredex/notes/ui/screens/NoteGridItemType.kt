/*
 * Returns a null type for each index within the list's bounds.
 */
package com.torredex.notes.ui.screens

class NoteGridItemType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
