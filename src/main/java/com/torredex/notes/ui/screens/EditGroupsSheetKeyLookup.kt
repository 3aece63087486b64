/*
 * Returns the key function's result for the item at an index.
 */
package com.torredex.notes.ui.screens

class EditGroupsSheetKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
