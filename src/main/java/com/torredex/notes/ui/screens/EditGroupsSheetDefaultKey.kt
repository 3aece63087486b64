package com.torredex.notes.ui.screens

/**
 * Returns null for every item, giving items no custom key.
 */
object EditGroupsSheetDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
