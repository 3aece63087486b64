/*
 * Wraps the generated note queries, exposing reads as Flows that re-run and emit again when the
 * queried data changes, and writes as suspend functions run on databaseDispatcher. Each write also
 * records the touched notes in the local sync state and then calls refreshAll on the widget
 * notifier. Boolean flags are stored as 1L or 0L.
 */
package com.torredex.notes.data.repository

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.torredex.notes.data.databaseDispatcher
import com.torredex.notes.data.widgets.WidgetRefreshNotifier
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.Note
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlin.time.Clock

class NoteRepository(
    private val database: RalsaRaDatabase,
    private val widgetRefreshNotifier: WidgetRefreshNotifier,
    private val localSyncStateRepository: LocalSyncStateRepository,
) {
    /**
     * Taken once from the database so every method shares the same generated query object.
     */
    private val queries: RalsaRaQueries = database.ralsaRaQueries

    /**
     * Each change re-runs the query and maps rows to a list on databaseDispatcher rather than on
     * the collector's thread.
     */
    fun getAllNotes(): Flow<List<Note>> =
        queries.getAllNotes().asFlow().mapToList(databaseDispatcher)

    fun getArchivedNotes(): Flow<List<Note>> =
        queries.getArchivedNotes().asFlow().mapToList(databaseDispatcher)

    /**
     * Emits null when no row matches, for example after the note is deleted, so collectors must
     * handle a missing note.
     */
    fun getNoteById(id: Long): Flow<Note?> =
        queries.getNoteById(id).asFlow().mapToOneOrNull(databaseDispatcher)

    fun getRecentNotes(limit: Long): Flow<List<Note>> =
        queries.getRecentNotes(limit).asFlow().mapToList(databaseDispatcher)

    suspend fun insertNote(
        title: String,
        content: String,
        dateCreated: Long,
        dateModified: Long,
        imageUri: String? = null,
        isFavorite: Boolean = false,
        isArchived: Boolean = false,
        isPinned: Boolean = false,
        color: String? = null,
        backgroundPattern: String? = null,
    ): Long = withContext(databaseDispatcher) {
        // Insert and read back the generated id in one transaction
        val id = queries.transactionWithResult {
            // Arguments are positional and must stay in the order of the generated insert, with
            // each flag turned into 1L or 0L.
            queries.insertNote(
                title,
                content,
                dateCreated,
                dateModified,
                imageUri,
                if (isFavorite) 1L else 0L,
                if (isArchived) 1L else 0L,
                if (isPinned) 1L else 0L,
                color,
                backgroundPattern
            )

            queries.lastInsertId().executeAsOne()
        }

        // The sync mark reuses the caller's dateModified, so the stored row and the sync record
        // carry the same time.
        localSyncStateRepository.markNoteUpsert(
            id,
            dateModified
        )

        widgetRefreshNotifier.refreshAll()

        id
    }

    suspend fun updateNote(
        id: Long,
        title: String,
        content: String,
        dateModified: Long,
        imageUri: String?,
        isFavorite: Boolean,
        isArchived: Boolean,
        isPinned: Boolean,
        color: String?,
        backgroundPattern: String?
    ) = withContext(databaseDispatcher) {
        // The id goes last, after the column values, matching the generated update's parameter
        // order.
        queries.updateNote(
            title,
            content,
            dateModified,
            imageUri,
            if (isFavorite) 1L else 0L,
            if (isArchived) 1L else 0L,
            if (isPinned) 1L else 0L,
            color,
            backgroundPattern,
            id
        )

        localSyncStateRepository.markNoteUpsert(
            id,
            dateModified
        )

        widgetRefreshNotifier.refreshAll()
    }

    suspend fun deleteNote(id: Long) = withContext(databaseDispatcher) {
        // The deletion is stamped with the current clock time and recorded before any rows are
        // removed.
        localSyncStateRepository.markNoteDeleted(
            id,
            Clock.System.now().toEpochMilliseconds()
        )

        // The reminder for the note is removed first, so the note is never deleted while its
        // reminder remains.
        queries.deleteReminder(id)
        queries.deleteNote(id)
        widgetRefreshNotifier.refreshAll()
    }

    suspend fun deleteNotes(noteIds: List<Long>) = withContext(databaseDispatcher) {
        // An empty list returns at once, so the widgets are not refreshed.
        if (noteIds.isEmpty()) return@withContext
        // One timestamp is shared by every id in the batch, so all deletions record the same
        // moment.
        val deletedAt = Clock.System.now().toEpochMilliseconds()

        noteIds.forEach { id ->
            localSyncStateRepository.markNoteDeleted(
                id,
                deletedAt
            )
            queries.deleteReminder(id)
            queries.deleteNote(id)
        }

        widgetRefreshNotifier.refreshAll()
    }

    suspend fun pinNotes(noteIds: List<Long>) = withContext(databaseDispatcher) {
        noteIds.forEach { id ->
            queries.togglePinNote(id)

            // Each id reads the clock separately, so notes in one batch can get slightly different
            // sync times.
            localSyncStateRepository.markNoteUpsert(
                id,
                Clock.System.now().toEpochMilliseconds()
            )
        }

        widgetRefreshNotifier.refreshAll()
    }

    suspend fun archiveNotes(noteIds: List<Long>) = withContext(databaseDispatcher) {
        val now = Clock.System.now().toEpochMilliseconds()
        // State 1L archives; the same shared now is both the modified time and the sync time.
        noteIds.forEach { id ->
            queries.setArchivedState(
                1L,
                now,
                id
            )

            localSyncStateRepository.markNoteUpsert(
                id,
                now
            )
        }

        widgetRefreshNotifier.refreshAll()
    }

    suspend fun unarchiveNotes(noteIds: List<Long>) = withContext(databaseDispatcher) {
        val now = Clock.System.now().toEpochMilliseconds()
        // Same as archiveNotes, with state 0L to clear the archived flag.
        noteIds.forEach { id ->
            queries.setArchivedState(
                0L,
                now,
                id
            )

            localSyncStateRepository.markNoteUpsert(
                id,
                now
            )
        }

        widgetRefreshNotifier.refreshAll()
    }
}
