package com.torredex.notes.sync

import kotlin.reflect.KProperty1

private class PrimaryKeyString(
    private val primaryKey: KProperty1<Any, Any?>
) : (Any) -> String {
    /**
     * A null key value becomes the text "null".
     */
    override fun invoke(p1: Any): String = primaryKey(p1).toString()
}
