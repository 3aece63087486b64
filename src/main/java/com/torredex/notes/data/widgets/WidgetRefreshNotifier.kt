/*
 * One suspending refreshAll hook, so callers need a coroutine to invoke it.
 */
package com.torredex.notes.data.widgets

interface WidgetRefreshNotifier {
    suspend fun refreshAll()
}
