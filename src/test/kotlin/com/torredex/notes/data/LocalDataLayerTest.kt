/*
 * Tests notes, groups, reminders, the sync queue and preferences through the repositories the
 * app's Koin modules build, without sync or AI. Each test deletes the database file under the
 * current user.home and then builds a fresh graph, so no rows carry over from an earlier test. The
 * graph is closed after every test. Several checks confirm that local writes queue sync operations
 * keyed by entity, such as note:<id>, group:<id> or membership:<note>:<group>.
 */
package com.torredex.notes.data

import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.data.repository.ReminderRepository
import com.torredex.notes.di.databaseModule
import com.torredex.notes.di.platformModule
import com.torredex.notes.di.repositoryModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import java.io.File

/** The local data layer as the app's Koin modules build it, on a throw-away user.home. */
class LocalDataLayerTest {
    private lateinit var app: KoinApplication
    /**
     * Getters, so they resolve from the graph freshDatabase built for the current test.
     */
    private val notes get() = app.koin.get<NoteRepository>()
    private val groups get() = app.koin.get<GroupRepository>()
    private val syncState get() = app.koin.get<LocalSyncStateRepository>()

    @BeforeEach
    fun freshDatabase() {
        // Deleted before the graph is built, so the database is created anew under the current
        // user.home.
        File(System.getProperty("user.home"), ".ralsara/ralsara.db").delete()
        app = koinApplication { modules(platformModule(), databaseModule, repositoryModule) }
    }

    @AfterEach
    fun close() = app.close()

    @Test
    fun noteIsSavedWithItsFlagsAndDeleted() = runBlocking {
        // Flags come back as Longs: true reads as 1L and the unset archive flag as 0L.
        val id = notes.insertNote("Title", "<p>Body</p>", 1L, 2L, isFavorite = true, isPinned = true, color = "#FFAA00")
        val saved = notes.getAllNotes().first().single()
        assertEquals(listOf("Title", "<p>Body</p>", 1L, 1L, 0L, "#FFAA00"),
            listOf(saved.title, saved.content, saved.isFavorite, saved.isPinned, saved.isArchived, saved.color))
        // An archived note leaves getAllNotes and is listed only by getArchivedNotes.
        notes.archiveNotes(listOf(id))
        assertTrue(notes.getAllNotes().first().isEmpty())
        assertEquals(1L, notes.getArchivedNotes().first().single().isArchived)
        notes.deleteNote(id)
        // Deleting removes the note from the archived list too.
        assertNull(notes.getNoteById(id).first())
        assertTrue(notes.getArchivedNotes().first().isEmpty())
    }

    @Test
    fun groupIsAssignedListedAndDeletionQueued() = runBlocking {
        val noteId = notes.insertNote("N", "c", 1L, 1L)
        val groupId = groups.insertGroup("Work", "#112233", "work")
        groups.addGroupToNote(noteId, groupId)
        assertEquals(listOf("Work"), groups.getGroupsForNote(noteId).first().map { it.name })
        // Deleting a group removes it locally and queues a delete keyed group:<id>.
        groups.deleteGroup(groupId)
        assertTrue(groups.getAllGroups().first().none { it.id == groupId })
        val op = syncState.getPendingOperations().single { it.entityKey == "group:$groupId" }
        assertEquals("delete", op.operationType)
    }

    @Test
    fun reminderIsSetAndCleared() = runBlocking {
        val reminders = app.koin.get<ReminderRepository>()
        val noteId = notes.insertNote("N", "c", 1L, 1L)
        reminders.upsertReminder(noteId, 5_000L)
        // The reminder time reads back exactly as stored, both alone and in the map of all
        // reminders.
        assertEquals(5_000L, reminders.getReminderForNote(noteId).first())
        assertEquals(mapOf(noteId to 5_000L), reminders.getAllReminders().first())
        reminders.deleteReminder(noteId)
        assertNull(reminders.getReminderForNote(noteId).first())
    }

    @Test
    fun syncQueueKeepsOnlyTheLatestOperationPerEntity() = runBlocking {
        val noteId = notes.insertNote("N", "c", 1L, 1L)
        // Insert, update and then delete of one note leave a single queued operation for it: the
        // delete.
        notes.updateNote(noteId, "N2", "c", 2L, null, false, false, false, null, null)
        val groupId = groups.insertGroup("G", "#000000", "folder")
        groups.addGroupToNote(noteId, groupId)
        notes.deleteNote(noteId)
        val ops = syncState.getPendingOperations()
        assertEquals(listOf("delete"), ops.filter { it.entityKey == "note:$noteId" }.map { it.operationType })
        // The membership has its own key, so the note's delete does not replace its upsert.
        assertEquals("upsert", ops.single { it.entityKey == "membership:$noteId:$groupId" }.operationType)
        val failed = ops.first()
        // A failed attempt stays queued with attempts 1, the given time 9 and the message.
        syncState.markOperationAttemptFailed(failed.id, 9L, "boom")
        val retried = syncState.getPendingOperations().single { it.id == failed.id }
        assertEquals(listOf(1L, 9L, "boom"), listOf(retried.attempts, retried.lastAttemptAt, retried.errorMessage))
    }

    @Test
    fun preferencesAreReadBackByAFreshManager() = runBlocking {
        // Written by one manager and read by a new one, so the values must come from storage, not
        // memory.
        PreferencesManager().apply {
            setThemeMode(ThemeMode.LIGHT)
            setColorTheme(ColorThemeMode.entries.last())
            setLanguage("de")
            setNoteSortOption(NoteSortOption.TITLE_ASC)
            setOnboardingCompleted(true)
        }
        val fresh = PreferencesManager()
        assertEquals(ThemeMode.LIGHT, fresh.themeMode.first())
        assertEquals(ColorThemeMode.entries.last(), fresh.colorTheme.first())
        assertEquals("de", fresh.language.first())
        assertEquals(NoteSortOption.TITLE_ASC, fresh.noteSortOption.first())
        assertTrue(fresh.onboardingCompleted.first())
    }
}
