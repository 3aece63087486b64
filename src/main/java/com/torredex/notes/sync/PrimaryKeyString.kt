/*
 * Turns a record into a key by reading one property and calling toString on it; a null value gives
 * "null".
 */
package com.torredex.notes.sync

import kotlin.reflect.KProperty1

private class PrimaryKeyString(
    private val primaryKey: KProperty1<Any, Any?>
) : (Any) -> String {
    override fun invoke(record: Any): String = primaryKey(record).toString()
}
