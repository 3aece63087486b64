/*
 * Keeps a keyed snapshot of table rows current from realtime Postgres actions and sends the whole
 * list downstream after each action. Inserts and updates decode the record and store it under the
 * key built by producer, so an update replaces its row in place. Deletes rebuild that key from the
 * old record and remove the entry. The cache is passed in, so rows seeded before the first action
 * stay in it.
 */
@file:OptIn(SupabaseInternal::class)

package com.torredex.notes.sync

import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.collections.AtomicMutableMap
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.PrimaryKey
import io.github.jan.supabase.realtime.decodeRecord
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.jsonPrimitive

/**
 * The key of [data]: the values of its primary-key columns joined with no separator, as the
 * Delete branch below rebuilds it.
 */
internal fun List<PrimaryKey<RemoteSyncEvent>>.producer(data: RemoteSyncEvent): String =
    joinToString("") { it.producer(data) }

internal class ChangeEventCollector(
    private val primaryKeys: List<PrimaryKey<RemoteSyncEvent>>,
    private val cache: AtomicMutableMap<String, RemoteSyncEvent>,
    private val producerScope: ProducerScope<List<RemoteSyncEvent>>
) : FlowCollector<PostgresAction> {
    override suspend fun emit(value: PostgresAction) {
        when (value) {
            is PostgresAction.Insert -> {
                val data = value.decodeRecord<RemoteSyncEvent>()
                val producedKey = primaryKeys.producer(data)
                cache.put(producedKey, data)
            }

            is PostgresAction.Update -> {
                val data = value.decodeRecord<RemoteSyncEvent>()
                val producedKey = primaryKeys.producer(data)
                cache.put(producedKey, data)
            }

            is PostgresAction.Delete -> {
                // Only primary-key columns are read from oldRecord, and a missing column adds the
                // text "null". The entry goes only if this string equals the key stored at insert;
                // for example, an id column of 42 gives "42" both ways.
                val key =
                    primaryKeys.map { value.oldRecord[it.columnName]?.jsonPrimitive?.content }.joinToString("")
                cache.remove(key)
            }

            else -> {}
        }
        // The snapshot is sent after every action, including ignored ones. trySend does not
        // suspend, so a snapshot the channel cannot take is dropped rather than waited on.
        producerScope.trySend(cache.values.toList())
    }
}
