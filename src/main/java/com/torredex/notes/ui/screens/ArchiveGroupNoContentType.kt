/*
 * A content-type function that returns null for every item passed in.
 */
package com.torredex.notes.ui.screens

object ArchiveGroupNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
