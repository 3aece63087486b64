/*
 * Wraps a table name and an optional filter operation as a function that writes both onto a
 * realtime Postgres change filter.
 */
package com.torredex.notes.sync

import io.github.jan.supabase.postgrest.query.filter.FilterOperation
import io.github.jan.supabase.realtime.PostgresChangeFilter

private class ChangeFilterConfig(
    private val table: String,
    private val filter: FilterOperation?
) : (PostgresChangeFilter) -> Unit {
    /**
     * A null filter leaves the whole table unfiltered.
     */
    override fun invoke(changeFilter: PostgresChangeFilter) {
        changeFilter.table = table
        // An existing filter on changeFilter is not cleared here.
        filter?.let { changeFilter.filter(it) }
    }
}
