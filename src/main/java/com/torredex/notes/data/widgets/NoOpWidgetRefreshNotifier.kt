/*
 * Meets WidgetRefreshNotifier with a refresh that does nothing and returns at once.
 */
package com.torredex.notes.data.widgets

object NoOpWidgetRefreshNotifier : WidgetRefreshNotifier {
    override suspend fun refreshAll() = Unit
}
