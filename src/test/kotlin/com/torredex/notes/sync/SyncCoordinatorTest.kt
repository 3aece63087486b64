/*
 * Each test deletes the database file under the user's home and builds a fresh Koin application
 * from the app's modules. It then drives the SyncCoordinator that application provides, either
 * through start and requestSync or by reflection into its private suspend steps. Tests seed notes,
 * sync-state rows or queued operations first. They then check the pending-operation queue, the
 * note rows and the coordinator's status flows. The accessors below resolve from the current
 * application on every read, so they work only between setup and teardown.
 */
package com.torredex.notes.sync

import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.di.aiModule
import com.torredex.notes.di.databaseModule
import com.torredex.notes.di.platformModule
import com.torredex.notes.di.repositoryModule
import com.torredex.notes.di.syncModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/**
 * The sync rules that hold without a server, on the SyncCoordinator the app's Koin modules build
 * with no backend configured (no SUPABASE_URL), so every remote call fails as it would offline.
 */
class SyncCoordinatorTest {
    private lateinit var app: KoinApplication
    private val coordinator get() = app.koin.get<SyncCoordinator>()
    private val syncState get() = app.koin.get<LocalSyncStateRepository>()
    private val notes get() = app.koin.get<NoteRepository>()
    private val queries get() = app.koin.get<RalsaRaDatabase>().ralsaRaQueries

    @BeforeEach
    fun freshDatabase() {
        // Deleting the file before Koin starts means the database module opens an empty database,
        // so rows and queued operations from an earlier test cannot leak in.
        File(System.getProperty("user.home"), ".ralsara/ralsara.db").delete()
        app = koinApplication { modules(platformModule(), databaseModule, repositoryModule, aiModule, syncModule) }
    }

    @AfterEach
    fun close() = app.close()

    /** Calls one of the coordinator's private suspend steps, which no server-less public path reaches. */
    private suspend fun step(name: String, vararg args: Any?): Any? {
        // single throws unless exactly one declared method has this name, so an overloaded or
        // renamed step fails here instead of calling the wrong method.
        val method = SyncCoordinator::class.java.declaredMethods.single { it.name == name }
        method.isAccessible = true
        // On the JVM a suspend function takes its continuation as a trailing argument, so the
        // current one is passed after args. The call returns either its result or the suspension
        // marker, which suspendCoroutineUninterceptedOrReturn turns into a real suspension.
        return suspendCoroutineUninterceptedOrReturn { continuation -> method.invoke(coordinator, *args, continuation) }
    }

    @Test
    fun startAndRequestSyncStayIdleWithoutBackend() = runBlocking {
        // Records errors thrown on any thread, such as a sync coroutine failing with no handler,
        // so the test can assert that none escaped.
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> uncaught += error }
        val noteId = notes.insertNote("N", "c", 1L, 1L)
        coordinator.start()
        coordinator.requestSync()
        delay(500)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(SyncStatus.IDLE, coordinator.syncStatus.value)
        assertNull(coordinator.lastSyncError.value)
        assertTrue(uncaught.isEmpty(), uncaught.toString())
        assertEquals(listOf("note:$noteId"), syncState.getPendingOperations().map { it.entityKey })
        Unit
    }

    @Test
    fun pendingOperationsArePushedNotesThenGroupsThenMembershipsOldestFirst() = runBlocking {
        // Queued as membership, group, note 9, note 8, with changedAt 1, 2, 5, 3, so neither
        // insertion order nor timestamp alone gives the expected push order.
        syncState.markMembershipUpsert(noteId = 1, groupId = 2, changedAt = 1)
        syncState.markGroupUpsert(localGroupId = 7, changedAt = 2)
        syncState.markNoteUpsert(localNoteId = 9, changedAt = 5)
        syncState.markNoteUpsert(localNoteId = 8, changedAt = 3)
        val log = ByteArrayOutputStream()
        val out = System.out
        // The step's order is visible only in its log lines on standard out, so they are captured
        // with autoflush on, and the stream is restored even if the step throws.
        System.setOut(PrintStream(log, true))
        try {
            step("pushPendingOperations", "user-1", "device-1")
        } finally {
            System.setOut(out)
        }
        // Takes the key from each log line, so "key=note:8," yields note:8. Notes come first (8 at
        // changedAt 3 before 9 at 5), then the group, then the membership.
        val handled = Regex("Handling pending operation: .*key=([^,]+),").findAll(log.toString()).map { it.groupValues[1] }
        assertEquals(listOf("note:8", "note:9", "group:7", "membership:1:2"), handled.toList())
    }

    @Test
    fun failedOperationStaysQueuedWithGrowingAttemptCount() = runBlocking {
        notes.insertNote("N", "c", 1L, 1L)
        // With no backend, each push fails the single queued note operation, so attempts reaches 2
        // and the error text is stored.
        step("pushPendingOperations", "user-1", "device-1")
        step("pushPendingOperations", "user-1", "device-1")
        val operation = syncState.getPendingOperations().single()
        assertEquals(2L, operation.attempts)
        assertEquals("Supabase is not configured for this build", operation.errorMessage)
    }

    @Test
    fun olderRemoteNoteDoesNotOverwriteNewerLocalChange() = runBlocking {
        val noteId = notes.insertNote("Local", "local body", 1_000L, 2_000L)
        // Links the note to remote-1 with its local change at 2000 still pending, against the
        // remote record's clientUpdatedAt of 1500.
        queries.upsertNoteSyncState(noteId, "remote-1", "user-1", 1L, null, 2_000L, "pending", null)
        val olderRemote = RemoteNoteRecord(
            id = "remote-1",
            userId = "user-1",
            title = "Remote",
            content = "remote body",
            isFavorite = false,
            isArchived = false,
            isPinned = false,
            createdAt = Instant.fromEpochMilliseconds(1_000L).toString(),
            clientUpdatedAt = Instant.fromEpochMilliseconds(1_500L).toString(),
            version = 2L,
        )
        // The remote version is higher (2 against 1) but its client timestamp is older, and the
        // local title and queued operation both survive.
        step("applyRemoteNote", olderRemote, emptyList<RemoteNoteImageRecord>())
        assertEquals("Local", queries.getNoteById(noteId).executeAsOne().title)
        assertEquals(listOf("note:$noteId"), syncState.getPendingOperations().map { it.entityKey })
    }
}
