package com.torredex.notes.sync

import io.github.jan.supabase.postgrest.query.filter.FilterOperation
import io.github.jan.supabase.realtime.PostgresChangeFilter

private class ChangeFilterConfig(
    private val table: String,
    private val filter: FilterOperation?
) : (PostgresChangeFilter) -> Unit {
    /**
     * The parameter shadows the property, so this.filter is the stored FilterOperation. A null
     * filter leaves the whole table unfiltered.
     */
    override fun invoke(filter: PostgresChangeFilter) {
        filter.table = table
        this.filter?.let { filter.filter(it) }
    }
}
