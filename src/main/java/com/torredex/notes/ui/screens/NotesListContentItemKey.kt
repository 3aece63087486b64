package com.torredex.notes.ui.screens

/**
 * A null key for every item leaves lazy list keys at their position-based defaults.
 */
internal object NotesListContentItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
