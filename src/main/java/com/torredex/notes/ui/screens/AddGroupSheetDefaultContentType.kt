/*
 * Gives every item a null content type, so they all share one.
 */
package com.torredex.notes.ui.screens

object AddGroupSheetDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
