/*
 * A function object that ignores its argument and always returns null.
 */
package com.torredex.notes.ui.screens

internal object CalendarNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
