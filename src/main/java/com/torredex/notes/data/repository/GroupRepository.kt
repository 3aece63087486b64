/*
 * Wraps the generated SQL queries for note groups and note-to-group memberships. Reads are exposed
 * as flows that re-query whenever the tables change, and writes are suspend functions run on the
 * database dispatcher. Each write records a timestamped change with the local sync-state
 * repository and then asks every widget to refresh. Construction also starts a background seeding
 * of default groups, guarded by a preferences flag.
 */
package com.torredex.notes.data.repository

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.torredex.notes.data.databaseDispatcher
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.widgets.WidgetRefreshNotifier
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.NoteGroup
import com.torredex.notes.database.NoteGroupMap
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class GroupRepository(
    private val database: RalsaRaDatabase,
    private val preferencesManager: PreferencesManager,
    private val widgetRefreshNotifier: WidgetRefreshNotifier,
    private val localSyncStateRepository: LocalSyncStateRepository
) {
    private val queries: RalsaRaQueries = database.ralsaRaQueries

    init {
        // This scope is never stored, so nothing cancels the seeding, and the group flows may emit
        // before it finishes.
        CoroutineScope(SupervisorJob() + databaseDispatcher).launch {
            ensureDefaultGroups()
        }
    }

    /**
     * Emits the current list, then re-runs the query and emits again after each change to the
     * queried tables.
     */
    fun getAllGroups(): Flow<List<NoteGroup>> {
        return queries.getAllGroups()
            .asFlow()
            .mapToList(databaseDispatcher)
    }

    fun getAllGroupMappingsFlow(): Flow<List<NoteGroupMap>> {
        return queries.getAllGroupMappings()
            .asFlow()
            .mapToList(databaseDispatcher)
    }

    fun getGroupsForNote(noteId: Long): Flow<List<NoteGroup>> {
        return queries.getGroupsForNote(noteId)
            .asFlow()
            .mapToList(databaseDispatcher)
    }

    suspend fun insertGroup(name: String, color: String, iconName: String): Long = withContext(databaseDispatcher) {
        // The insert and lastInsertId share one transaction, so the id read back belongs to this
        // insert and not to another write in between.
        val id = queries.transactionWithResult {
            queries.insertGroup(name, color, iconName)
            queries.lastInsertId().executeAsOne()
        }
        // The sync mark runs after the transaction has committed and is not part of it.
        localSyncStateRepository.markGroupUpsert(id, Clock.System.now().toEpochMilliseconds())
        widgetRefreshNotifier.refreshAll()
        id
    }

    suspend fun updateGroup(id: Long, name: String, color: String, iconName: String) {
        withContext(databaseDispatcher) {
            queries.updateGroup(name, color, iconName, id)
            localSyncStateRepository.markGroupUpsert(id, Clock.System.now().toEpochMilliseconds())
            widgetRefreshNotifier.refreshAll()
        }
    }

    suspend fun deleteGroup(id: Long) {
        withContext(databaseDispatcher) {
            // Unlike the upsert paths, the deletion is marked before the row is removed.
            localSyncStateRepository.markGroupDeleted(id, Clock.System.now().toEpochMilliseconds())
            queries.deleteGroup(id)
            widgetRefreshNotifier.refreshAll()
        }
    }

    suspend fun addGroupToNote(noteId: Long, groupId: Long) {
        withContext(databaseDispatcher) {
            queries.addGroupToNote(noteId, groupId)
            localSyncStateRepository.markMembershipUpsert(noteId, groupId, Clock.System.now().toEpochMilliseconds())
            widgetRefreshNotifier.refreshAll()
        }
    }

    suspend fun removeGroupFromNote(noteId: Long, groupId: Long) {
        withContext(databaseDispatcher) {
            queries.removeGroupFromNote(noteId, groupId)
            localSyncStateRepository.markMembershipDeleted(noteId, groupId, Clock.System.now().toEpochMilliseconds())
            widgetRefreshNotifier.refreshAll()
        }
    }

    private suspend fun ensureDefaultGroups() = withContext(databaseDispatcher) {
        // Suspends until the preferences flow emits once, then reads only that current value.
        val initialized = preferencesManager.defaultGroupsInitialized.first()
        if (initialized) return@withContext

        // Seed the defaults only when the database has no groups yet
        val existing = queries.getAllGroups().executeAsList()
        // If any group already exists, the inserts are skipped, but the flag below is still set.
        // Seeded rows get no sync mark and no widget refresh, unlike insertGroup.
        if (existing.isEmpty()) {
            defaultGroups.forEach { group ->
                queries.insertGroup(group.name, group.color, group.iconName)
            }
        }

        // The flag is set only after every insert succeeds. If an insert throws, the flag stays
        // false and the next construction tries again.
        preferencesManager.setDefaultGroupsInitialized(true)
    }

    /**
     * The fields are passed to insertGroup in name, color, iconName order.
     */
    private data class DefaultGroup(
        val name: String,
        val color: String,
        val iconName: String
    )

    private companion object {
        val defaultGroups = listOf<DefaultGroup>()
    }
}
