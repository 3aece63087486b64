/*
 * Exposes per-note reminder times through the SQLDelight queries. Reads return Flows that re-run
 * when the queried data changes, and writes suspend while they run on databaseDispatcher. Every
 * method shares one RalsaRaQueries instance.
 */
package com.torredex.notes.data.repository

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.torredex.notes.data.databaseDispatcher
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.database.RalsaRaQueries
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ReminderRepository(
    private val database: RalsaRaDatabase,
) {
    private val queries: RalsaRaQueries = database.ralsaRaQueries

    /**
     * Emits null while the note has no reminder row, so collectors can treat null as no reminder.
     */
    fun getReminderForNote(noteId: Long): Flow<Long?> =
        queries.getReminderForNote(noteId)
            .asFlow()
            .mapToOneOrNull(databaseDispatcher)

    /**
     * Keys are note ids. If two rows share an id, associate keeps the later row's time.
     */
    fun getAllReminders(): Flow<Map<Long, Long>> =
        queries.getAllReminders()
            .asFlow()
            .mapToList(databaseDispatcher)
            .map { rows -> rows.associate { it.noteId to it.reminderTimeMs } }

    suspend fun upsertReminder(noteId: Long, reminderTimeMs: Long) {
        withContext(databaseDispatcher) {
            queries.upsertReminder(noteId = noteId, reminderTimeMs = reminderTimeMs)
        }
    }

    suspend fun deleteReminder(noteId: Long) {
        withContext(databaseDispatcher) {
            queries.deleteReminder(noteId)
        }
    }
}
