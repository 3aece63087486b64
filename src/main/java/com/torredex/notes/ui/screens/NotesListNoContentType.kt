package com.torredex.notes.ui.screens

/**
 * Returns null for every item, so all items share one content type.
 */
internal object NotesListNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
