/*
 * Tests sign-in, sync between two devices of one user and the AI write through the app's full Koin
 * graph, against one backend started for the class. A device is a graph over its own folder under
 * the real home. device() closes the previous device, points user.home at the new folder and opens
 * the database, so only one device is open at a time. A device reopened with fresh = false keeps
 * its data. The session is shared, so a later device only waits for it, and each sync is started
 * by the test itself.
 */
package com.torredex.notes.sync

import com.torredex.notes.signIn
import com.torredex.notes.startBackendForTheApp
import com.torredex.notes.ai.SarvamTextEnhancer
import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.di.aiModule
import com.torredex.notes.di.databaseModule
import com.torredex.notes.di.platformModule
import com.torredex.notes.di.repositoryModule
import com.torredex.notes.di.syncModule
import com.torredex.notes.ui.common.encodeNoteBlocks
import com.torredex.notes.ui.common.parseNoteBlocks
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.TextBlock
import com.torredex.notes.ui.editor.VoiceBlock
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.exception.NoSessionFoundException
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import stubs.backend.BackendStandIn

/**
 * Sign-in, sync between two devices of one user and the AI write, through the app's own classes
 * against the backend stand-in on a free loopback port. Each device is the app's Koin graph with
 * its own user.home (its own database). Tests have no system browser: supabase-kt's URL launcher
 * hands the sign-in URL to the browser stand-in.
 */
class BackendSyncTest {
    companion object {
        private lateinit var backend: BackendStandIn
        /**
         * Read at class load, before any device moves user.home.
         */
        private val home = System.getProperty("user.home")

        @JvmStatic
        @BeforeAll
        fun startBackend() {
            backend = startBackendForTheApp()
        }

        @JvmStatic
        @AfterAll
        fun stopBackend() {
            backend.stop()
            System.setProperty("user.home", home)
        }
    }

    /**
     * The open device or null; signOutAndCloseDevice relies on device() storing each new graph
     * here.
     */
    private var device: KoinApplication? = null

    /** Each test starts signed out: the session all devices share is ended here. */
    @AfterEach
    fun signOutAndCloseDevice() = runBlocking {
        device?.koin?.get<SyncAuthManager>()?.signOut()
        device?.close()
        // Makes runBlocking return Unit so the JUnit method is void.
        Unit
    }

    /**
     * Opens a device: the app's Koin graph over the database under its own user.home, fresh unless
     * [fresh] is false. Koin keeps singles in the shared module objects, so one device is open at a
     * time; the signed-in session is kept in the preferences all devices of this JVM share.
     */
    private fun device(name: String, fresh: Boolean = true): KoinApplication {
        device?.close()
        val deviceHome = File(home, name)
        // The folder is deleted only when fresh, so a reopened device keeps its database and
        // pending queue.
        if (fresh) deviceHome.deleteRecursively()
        deviceHome.mkdirs()
        System.setProperty("user.home", deviceHome.path)
        val app = koinApplication { modules(platformModule(), databaseModule, repositoryModule, aiModule, syncModule) }
        device = app
        // Opens the database under this user.home now, before another device changes the property.
        app.koin.get<RalsaRaDatabase>()
        return app
    }

    /** Waits until the device has loaded the stored session (or signed in). */
    private suspend fun KoinApplication.signedInUser(): String = withTimeout(10_000) {
        // Only waits: a device opened after a sign-in finds the stored session.
        koin.get<SyncAuthManager>().authState.first { it is SyncAuthState.Authenticated }
    }.let { (it as SyncAuthState.Authenticated).userId }

    private suspend fun KoinApplication.signIn(email: String): String = koin.signIn(email)

    private suspend fun KoinApplication.sync() = koin.get<SyncCoordinator>().syncOnceIfEligible()

    /**
     * Reads the table directly, without repositories, to see exactly what was stored or pulled.
     */
    private fun KoinApplication.notes() = koin.get<RalsaRaDatabase>().ralsaRaQueries.getAllNotes().executeAsList()

    @Test
    fun signInCreatesProfileSetsUsernameAndSignOutClearsLocalData() = runBlocking<Unit> {
        val device = device("profile")
        val auth = device.koin.get<SyncAuthManager>()
        device.signIn("alice@example.test")
        assertEquals("alice@example.test", auth.ensureUserProfile()?.email)
        // The username is trimmed, loses its @ and is lowercased: "  @Alice_1 " becomes "alice_1".
        assertEquals("alice_1", auth.updateUsername("  @Alice_1 "))
        assertEquals("alice_1", (auth.profileState.value as SyncProfileState.Loaded).profile.username)
        device.koin.get<NoteRepository>().insertNote("Kept locally", "c", 1L, 1L)
        // A session that carries no user object names no other account: nothing local is cleared.
        val client = device.koin.get<SupabaseClientProvider>().requireClient().auth
        // The current session is imported without its user and without auto refresh, so the state
        // stays Authenticated with an empty user id.
        client.importSession(client.currentSessionOrNull()!!.copy(user = null), autoRefresh = false)
        withTimeout(10_000) { auth.authState.first { it is SyncAuthState.Authenticated && it.userId.isEmpty() } }
        assertEquals(1, device.notes().size)

        auth.signOut()
        assertEquals(SyncAuthState.SignedOut, auth.authState.value)
        // Signing out empties the local database.
        assertTrue(device.notes().isEmpty())
        // No session stored: loading one reports that in the form supabase-kt reads as signed out.
        assertThrows<NoSessionFoundException> { runBlocking { JvmPreferencesSessionManager().loadSession() } }
    }

    @Test
    fun noteCreatedEditedAndDeletedReachesSecondDevice() = runBlocking {
        var first = device("first")
        val userId = first.signIn("carol@example.test")
        val image = File(home, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val voice = File(home, "voice.m4a").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        val content = encodeNoteBlocks(
            listOf(
                TextBlock(text = "Milk"),
                ImageBlock(localUri = image.toURI().toString(), mimeType = "image/png"),
                VoiceBlock(localFilePath = voice.toURI().toString(), durationMs = 1_000),
            ),
        )
        val noteId = first.koin.get<NoteRepository>().insertNote("Shopping", content, 1_000L, 1_000L)
        val groupId = first.koin.get<GroupRepository>().insertGroup("Errands", "#FF8800", "cart")
        first.koin.get<GroupRepository>().addGroupToNote(noteId, groupId)
        // The first sync pushes the note, group and membership; the second pushes the edit, which
        // leaves the queue empty.
        first.sync()
        first.koin.get<NoteRepository>().updateNote(noteId, "Shopping list", content, 2_000L, null, false, false, false, null, null)
        first.sync()
        assertTrue(first.koin.get<LocalSyncStateRepository>().getPendingOperations().isEmpty())

        var second = device("second")
        // A fresh device, but already signed in through the shared session.
        second.signedInUser()
        assertTrue(second.notes().isEmpty())
        second.sync()
        val pulled = second.notes().single()
        assertEquals("Shopping list", pulled.title)
        val blocks = parseNoteBlocks(pulled.content)
        // Pulled media point to remote storage under the user's id, not to the first device's
        // files.
        assertTrue(blocks.filterIsInstance<ImageBlock>().single().localUri.startsWith("supabase-note-image:$userId/"))
        assertTrue(blocks.filterIsInstance<VoiceBlock>().single().localFilePath.startsWith("supabase-note-audio:$userId/"))
        val queries = second.koin.get<RalsaRaDatabase>().ralsaRaQueries
        assertEquals("Errands", queries.getGroupsForNote(pulled.id).executeAsList().single().name)
        // A newer local edit, not pushed yet.
        second.koin.get<NoteRepository>().updateNote(pulled.id, "Newer local", pulled.content, 4_000L, null, false, false, false, null, null)

        // Reopened without deleting its folder, so it keeps its note and sync state.
        first = device("first", fresh = false)
        first.signedInUser()
        // Stamped 3000, older than the second device's unpushed edit at 4000.
        first.koin.get<NoteRepository>().updateNote(noteId, "Older remote", content, 3_000L, null, false, false, false, null, null)
        first.sync()

        // The older remote edit does not overwrite the newer local one.
        second = device("second", fresh = false)
        second.signedInUser()
        // Only the pull step runs, so the newer local edit is weighed against the remote one
        // without being pushed first.
        second.koin.get<SyncCoordinator>().step("pullRemoteChanges", userId)
        assertEquals("Newer local", second.notes().single().title)

        first = device("first", fresh = false)
        first.signedInUser()
        first.koin.get<NoteRepository>().deleteNote(noteId)
        first.sync()
        second = device("second", fresh = false)
        second.signedInUser()
        // The delete pushed by the first device, once pulled, removes the note here.
        second.sync()
        assertTrue(second.notes().isEmpty())
    }

    @Test
    fun failedPushStaysQueuedAndIsRetried() = runBlocking {
        val device = device("offline")
        device.signIn("erin@example.test")
        device.koin.get<NoteRepository>().insertNote("Queued", "c", 1L, 1L)
        val pending = device.koin.get<LocalSyncStateRepository>()
        // With the backend down the sync throws; finally restarts it even if the assertion fails.
        backend.stop()
        try {
            assertThrows<Exception> { runBlocking { device.sync() } }
        } finally {
            backend.restart()
        }
        // The failed push left its operation queued, and the next sync sends it.
        assertEquals(1, pending.getPendingOperations().size)
        device.sync()
        assertTrue(pending.getPendingOperations().isEmpty())
    }

    @Test
    fun aiWriteAnswersFromTheRequestUntilWritesRunOutAndNeedsSignIn() = runBlocking {
        val device = device("ai")
        device.signIn("dave@example.test")
        val enhancer = device.koin.get<SarvamTextEnhancer>()
        assertEquals("Write a shopping list.", enhancer.generateNoteText(" write  a shopping list ", "Milk"))
        enhancer.generateNoteText("second", "")
        // Two writes succeed, so the third is refused with the out-of-writes message.
        val outOfWrites = assertThrows<Exception> { runBlocking { enhancer.generateNoteText("third", "") } }
        assertTrue(outOfWrites.message!!.startsWith("You're out of AI writes"))

        // Signed out everywhere by another device of the user: the endpoint's 401.
        val session = device.koin.get<SupabaseClientProvider>().requireClient().auth.currentSessionOrNull()!!
        // A global logout with this session's token ends the session on the backend while the app
        // still holds it.
        val logout = HttpRequest.newBuilder(URI("${backend.url}/auth/v1/logout?scope=global"))
            .header("apikey", backend.anonKey)
            .header("Authorization", "Bearer ${session.accessToken}")
            .POST(HttpRequest.BodyPublishers.noBody())
            .build()
        assertEquals(204, HttpClient.newHttpClient().send(logout, HttpResponse.BodyHandlers.discarding()).statusCode())
        val unauthorized = assertThrows<Exception> { runBlocking { enhancer.generateNoteText("fourth", "") } }
        // The 401 surfaces as a plain Exception, not a subclass, carrying the sign-in message.
        assertEquals(Exception::class.java, unauthorized.javaClass)
        assertEquals("Sign in before using AI note generation.", unauthorized.message)

        device.koin.get<SyncAuthManager>().signOut()
        // After a local sign-out the same message comes as an IllegalStateException.
        val signedOut = assertThrows<IllegalStateException> { runBlocking { enhancer.generateNoteText("fifth", "") } }
        assertEquals("Sign in before using AI note generation.", signedOut.message)
    }

    /** Calls one of the coordinator's private suspend steps. */
    private suspend fun SyncCoordinator.step(name: String, vararg args: Any?): Any? {
        // single() expects exactly one declared method with this name.
        val method = SyncCoordinator::class.java.declaredMethods.single { it.name == name }
        // The steps are private, so the access check is turned off first.
        method.isAccessible = true
        // On the JVM a suspend function takes a Continuation last, so this coroutine's
        // continuation follows args; the call either returns its result or suspends and resumes
        // later.
        return suspendCoroutineUninterceptedOrReturn { continuation -> method.invoke(this, *args, continuation) }
    }
}
