package com.torredex.notes.ui.screens

/**
 * Returns null for every item, whatever is passed in.
 */
object ArchiveGroupNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
