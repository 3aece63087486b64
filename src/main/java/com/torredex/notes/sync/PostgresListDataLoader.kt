/*
 * Loads a table's rows once through PostgREST and then follows live changes to keep the list
 * current. The decoded rows seed the shared cache under their primary-key strings, and the initial
 * list is sent. Only then is the change flow collected, so updates and deletes to rows that were
 * already loaded find their cache entries.
 */
@file:OptIn(SupabaseInternal::class)

package com.torredex.notes.sync

import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.collections.AtomicMutableMap
import io.github.jan.supabase.exceptions.NotFoundRestException
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.filter.FilterOperation
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.PrimaryKey
import io.github.jan.supabase.realtime.RealtimeChannel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

private suspend fun ProducerScope<List<RemoteSyncEvent>>.loadPostgresListData(
    realtimeChannel: RealtimeChannel,
    schema: String,
    table: String,
    changeFlow: Flow<PostgresAction>,
    filter: FilterOperation?,
    primaryKeys: List<PrimaryKey<RemoteSyncEvent>>,
    cache: AtomicMutableMap<String, RemoteSyncEvent>
) {
    val initialData =
        try {
            realtimeChannel.supabaseClient
                .postgrest
                .from(
                    schema = schema, table = table
                )
                .select {
                    // With a null filter the select returns every row of the table.
                    filter?.let { filter { filter(it) } }
                }
                .decodeList<RemoteSyncEvent>()
                .also { initialData ->
                    initialData.forEach {
                        // Rows sharing a key overwrite each other, and the last one decoded stays.
                        cache[primaryKeys.producer(
                            it
                        )] = it
                    }
                }
        } catch (e: NotFoundRestException) {
            // The original exception is not attached as the cause.
            throw IllegalStateException("Table with name $table not found")
        }

    // This list comes from the decoded rows, not the cache, so rows with duplicate keys appear
    // here but not in later snapshots.
    trySend(initialData)
    // This call suspends for as long as the change flow keeps emitting.
    changeFlow.collect(ChangeEventCollector(primaryKeys, cache, this))
}
