package com.torredex.notes.ui.screens

/**
 * Returns null for every item, so all items share one content type.
 */
object EditGroupsSheetDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
