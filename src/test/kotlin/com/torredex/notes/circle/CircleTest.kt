/*
 * Tests the Circle friend feature end to end against one backend started for the class. Each
 * signIn opens a new app graph under its own user.home and signs a user in. The tests then drive
 * CircleViewModel, CircleRepository, the composer screen and the AI write gate. Opening an app
 * first closes the previous one and cancels its view models, so switching user always means
 * reopening. The await helpers wait up to ten seconds for a matching UI state. eventOf starts
 * listening before it acts, so it catches one-shot events.
 */
package com.torredex.notes.circle

import com.torredex.notes.signIn
import com.torredex.notes.startBackendForTheApp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.torredex.notes.ui.screens.circle.CircleComposerScreen
import com.torredex.notes.ui.screens.circle.CircleFriendSample
import com.torredex.notes.ui.theme.RalsaRaTheme
import kotlinx.coroutines.launch
import stubs.backend.string
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModel
import com.torredex.notes.App
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.di.appModules
import androidx.lifecycle.viewModelScope
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.di.aiModule
import com.torredex.notes.di.databaseModule
import com.torredex.notes.di.platformModule
import com.torredex.notes.di.repositoryModule
import com.torredex.notes.di.syncModule
import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.common.NoteContentCodec
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.TextBlock
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.CircleEvent
import com.torredex.notes.ui.viewmodels.CircleUiState
import com.torredex.notes.ui.viewmodels.CircleViewModel
import com.torredex.notes.ui.viewmodels.GateState
import java.io.File
import java.net.URI
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import stubs.backend.BackendStandIn

/**
 * Circle between two users through CircleViewModel and CircleRepository, against the backend
 * stand-in on a free loopback port. One app (Koin graph) is open at a time; switching user signs
 * the other one in through the browser stand-in, as BackendSyncTest does.
 */
class CircleTest {
    companion object {
        private lateinit var backend: BackendStandIn
        /**
         * Read when the class loads, before any test moves user.home, so it names the real home
         * that holds each app's folder.
         */
        private val home = System.getProperty("user.home")

        @JvmStatic
        @BeforeAll
        fun startBackend() {
            // startBackendForTheApp sets the system properties the app reads for its backend URL
            // and key, so it runs before any graph is built.
            backend = startBackendForTheApp()
        }

        @JvmStatic
        @AfterAll
        fun stopBackend() {
            backend.stop()
            // Tests repoint user.home, so the real value is put back once all tests are done.
            System.setProperty("user.home", home)
        }
    }

    /**
     * The single open app graph, or null; every open() closes it first.
     */
    private var app: KoinApplication? = null
    /**
     * View models made by the current app, so their scopes can be cancelled when it closes instead
     * of running on against a closed graph.
     */
    private val viewModels = mutableListOf<ViewModel>()

    @AfterEach
    fun signOutAndClose() = runBlocking {
        // The session is kept in preferences shared by every app of this JVM.
        app?.koin?.get<SyncAuthManager>()?.signOut()
        closeApp()
    }

    private fun closeApp() {
        // onEach returns the same list, so clear empties it only after every scope is cancelled.
        viewModels.onEach { it.viewModelScope.cancel() }.clear()
        app?.close()
        app = null
    }

    private fun open(): KoinApplication {
        closeApp()
        // nanoTime makes a new empty folder each time, so each open has its own database even when
        // the same user signs in again.
        val appHome = File(home, "circle-${System.nanoTime()}").apply { mkdirs() }
        System.setProperty("user.home", appHome.path)
        // Getting RalsaRaDatabase at once creates it under the home just set, before the next open
        // changes the JVM-wide user.home.
        return koinApplication { modules(platformModule(), databaseModule, repositoryModule, aiModule, syncModule) }
            .also { app = it; it.koin.get<RalsaRaDatabase>() }
    }

    /** Opens the app signed in as [email] with [username]; returns the user id. */
    private suspend fun signIn(email: String, username: String? = null): String {
        // open() closes the previous app, so this switches user rather than adding one.
        val koin = open().koin
        val userId = koin.signIn(email)
        // The username is set only when given; a later signIn of the same user keeps the one
        // already saved, as the request listing later shows.
        username?.let { koin.get<SyncAuthManager>().updateUsername(it) }
        return userId
    }

    /**
     * A getter, so it always resolves from the app open at that moment and throws if none is open.
     */
    private val repository get() = app!!.koin.get<CircleRepository>()

    // As di/ViewModelModule.kt builds it.
    private fun circle() = with(app!!.koin) { CircleViewModel(get(), get()) }.also { viewModels += it }

    /**
     * Returns the first state that is not loading and meets predicate, at once if the current
     * state does, so predicates must name what the action changes.
     */
    private suspend fun CircleViewModel.await(predicate: (CircleUiState) -> Boolean): CircleUiState =
        withTimeout(10_000) { uiState.first { !it.isLoading && predicate(it) } }

    /** Runs [action] and returns the next event it leads to. */
    private suspend fun CircleViewModel.eventOf(action: CircleViewModel.() -> Unit): CircleEvent = kotlinx.coroutines.coroutineScope {
        // UNDISPATCHED starts collecting before action runs, so an event the action emits straight
        // away is not missed.
        val event = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { events.first() } }
        action()
        event.await()
    }

    /** Makes the two users friends through an invite link; returns (inviterId, inviteeId). */
    private suspend fun friends(inviter: String, invitee: String): Pair<String, String> {
        // The inviter makes the token; the invitee resolves it to a request id and accepts it,
        // leaving both as friends.
        val inviterId = signIn(inviter)
        val token = repository.createInvite().token
        val inviteeId = signIn(invitee)
        repository.respondToRequest(repository.resolveInvite(token).requestId!!, true)
        return inviterId to inviteeId
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun signedOutCircleTabAsksToSignIn() = runComposeUiTest {
        // A fixed folder under the real home whose preferences mark onboarding done before App
        // starts.
        System.setProperty("user.home", File(home, "circle-window").apply { mkdirs() }.path)
        runBlocking { PreferencesManager().setOnboardingCompleted(true) }
        // The global Koin context with appModules, as App resolves from it; it is stopped in
        // finally so later tests are not affected.
        startKoin { modules(appModules()) }
        try {
            setContent { App() }
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("Circle").fetchSemanticsNodes().isNotEmpty() }
            // Navigation must happen on the UI thread, as the window's clicks do.
            SwingUtilities.invokeAndWait { onAllNodesWithText("Circle").onFirst().performClick() }
            // Nobody signed in under this home, so the Circle tab shows its sign-in prompt.
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("Sign in to use Circle").fetchSemanticsNodes().isNotEmpty() }
        } finally {
            stopKoin()
        }
    }

    @Test
    fun friendByUsernameIsDeclinedThenAcceptedAndRemoved() = runBlocking {
        val aliceId = signIn("alice@example.test", "alice_c")
        signIn("bob@example.test", "bob_c")
        // Bob looks up a name nobody has; the result state is not_found.
        assertEquals("not_found", circle().run { sendFriendRequestByUsername("nobody_here"); await { it.usernameRequestResult != null } }.usernameRequestResult!!.state)

        signIn("alice@example.test")
        // "@Bob_C" still finds bob_c, so the leading @ and the letter case do not stop the lookup.
        val sent = circle().run { sendFriendRequestByUsername("@Bob_C"); await { it.usernameRequestResult != null } }
        assertEquals("sent", sent.usernameRequestResult!!.state)

        val bobId = signIn("bob@example.test")
        val bob = circle()
        // Requests are loaded only on demand; without this call the await would time out.
        bob.loadRequests()
        val request = bob.await { it.requests.isNotEmpty() }.requests.single()
        assertEquals(aliceId to "alice_c", request.senderId to request.username)
        // Declining raises RequestHandled(false) and keeps the request in the list with status
        // rejected.
        assertEquals(CircleEvent.RequestHandled(false, aliceId), bob.eventOf { respondToRequest(request.requestId, accept = false) })
        assertEquals("rejected", bob.uiState.value.requests.single().status)
        // A declined request can still be accepted.
        assertEquals(CircleEvent.RequestHandled(true, aliceId), bob.eventOf { respondToRequest(request.requestId, accept = true) })
        // Friends are reloaded only through loadHome, so the accepted friend shows after this
        // call.
        bob.loadHome()
        assertEquals(listOf(aliceId), bob.await { it.friends.isNotEmpty() }.friends.map { it.friendId })

        signIn("alice@example.test")
        val alice = circle()
        // Removal is checked from both sides: Alice's list before and after, then Bob's list in
        // his own app.
        assertEquals(listOf(bobId), repository.listFriends().map { it.friendId })
        assertEquals(CircleEvent.FriendRemoved(bobId), alice.eventOf { removeFriend(bobId) })
        assertTrue(repository.listFriends().isEmpty())
        signIn("bob@example.test")
        assertTrue(repository.listFriends().isEmpty())
    }

    @Test
    fun inviteLinkIsRegeneratedAndAcceptedByTheOtherUser() = runBlocking {
        val carolId = signIn("carol@example.test")
        val carol = circle()
        carol.createInvite()
        val first = carol.await { it.invite != null }.invite!!
        carol.regenerateInvite()
        // Comparing with the first invite waits for the new one instead of matching the current
        // state at once.
        val second = carol.await { it.invite != first }.invite!!
        assertNotEquals(first.token, second.token)
        assertTrue(second.url.endsWith(second.token))

        val danId = signIn("dan@example.test")
        val dan = circle()
        dan.resolveInvite(first.token)
        // Once regenerated, the old token resolves as expired.
        assertEquals("expired", dan.await { it.inviteResolution != null }.inviteResolution!!.state)
        dan.resolveInvite(second.token)
        val preview = dan.await { it.inviteResolution?.state == "friend_request" }.inviteResolution!!
        // Carol set no username, yet the preview names her "carol".
        assertEquals(carolId to "carol", preview.inviterId to preview.displayName)
        // Accepting through the resolution's request id turns its state to accepted.
        assertEquals(CircleEvent.RequestHandled(true, carolId), dan.eventOf { respondToRequest(preview.requestId!!, true) })
        assertEquals("accepted", dan.uiState.value.inviteResolution!!.state)
        dan.resolveInvite(second.token)
        // The same token resolved again after accepting reports already_connected.
        assertEquals("already_connected", dan.await { it.inviteResolution?.state == "already_connected" }.inviteResolution!!.state)

        signIn("carol@example.test")
        assertEquals(listOf(danId), repository.listFriends().map { it.friendId })
    }

    @Test
    fun noteWithImageIsReceivedAsNewOpenedAndSeenAsSent() = runBlocking {
        // friends leaves Frank signed in, so Erin signs in again before sending.
        val (erinId, frankId) = friends("erin@example.test", "frank@example.test")
        signIn("erin@example.test")
        // Three known bytes, compared later with what Frank downloads.
        val image = File(home, "circle-photo.png").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        val imageBlock = ImageBlock(localUri = image.toURI().toString(), mimeType = "image/png")
        val erin = circle()
        // A successful send ends in NoteSent carrying the new note id.
        val sent = erin.eventOf { sendNote(frankId, "Trip", listOf(TextBlock(text = "See you"), imageBlock), "#FFF3D6") }
        val noteId = (sent as CircleEvent.NoteSent).noteId
        erin.loadConversation(frankId)
        assertEquals(listOf(noteId), erin.await { it.sentNotes.isNotEmpty() }.sentNotes.map { it.noteId })

        // Two blocks with one id upload to the same path: the second upload fails, the draft is
        // aborted and nothing reaches the friend.
        erin.sendNote(frankId, "Broken", listOf(imageBlock, imageBlock.copy()), null)
        // The wait also needs isSending false, so it returns only after the failed send has
        // finished.
        assertNotNull(erin.await { !it.isSending && it.errorMessage != null }.errorMessage)

        signIn("frank@example.test")
        val frank = circle()
        frank.loadHome()
        // Only the Trip note counts as unread; the broken draft never reached Frank.
        assertEquals(1, frank.await { it.friends.isNotEmpty() }.friends.single().unreadCount)
        frank.loadConversation(erinId)
        val received = frank.await { it.receivedNotes.isNotEmpty() }.receivedNotes.single()
        // Listing the conversation does not open the note, so openedAt is still null.
        assertEquals(noteId to null, received.noteId to received.openedAt)
        assertEquals(1, received.imageCount)
        assertNotNull(received.signedUrl)

        // Loading the note as received opens it, which sets openedAt and brings the unread count
        // to 0.
        frank.loadNote(noteId, "received")
        val detail = frank.await { it.selectedNote != null }.selectedNote!!
        assertEquals("Trip" to "erin", detail.title to detail.friendName)
        // The image block's localUri here is a signed URL; downloading it gives back exactly the
        // bytes Erin uploaded.
        val signedUrl = NoteContentCodec.decode(detail.content).filterIsInstance<ImageBlock>().single().localUri
        assertEquals(listOf<Byte>(7, 8, 9), URI(signedUrl).toURL().readBytes().toList())
        assertNotNull(repository.listNotes(erinId, "received").single().openedAt)
        assertEquals(0, repository.listFriends().single().unreadCount)
    }

    @Test
    fun cancelledSendDeletesItsUploadAndAbortsTheDraft() = runBlocking {
        val (hanaId, ivanId) = friends("hana@example.test", "ivan@example.test")
        signIn("hana@example.test")
        val image = File(home, "circle-photo.png").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        // Built separately, not by copy as above, so the two blocks upload to different paths.
        val blocks = List(2) { ImageBlock(localUri = image.toURI().toString(), mimeType = "image/png") }
        // Cancelled once the first image is up, as closing the view model cancels its send.
        launch { repository.sendNote(ivanId, "Trip", blocks, null) { if (it.uploadedAssets == 1) cancel() } }.join()
        // Reads the backend's table under its lock; Hana's only note row must be the aborted
        // draft.
        val draft = backend.state.locked { table("circle_notes").values.single { it.string("sender_id") == hanaId } }
        assertEquals("aborted", draft.string("status"))
        // The first upload's path is sender id, note id and block id with .png; cancelling the
        // send removed it.
        assertNull(backend.state.objectAt("circle-media", "$hanaId/${draft.string("id")}/${blocks[0].id}.png"))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun failedCreditCheckInTheComposerShowsItsMessage() = runComposeUiTest {
        runBlocking { signIn("jack@example.test") }
        // Tracked with the circle view models so closeApp also cancels its scope.
        val gate = with(app!!.koin) { AiWriteGateViewModel(get(), get(), get()) }.also { viewModels += it }
        setContent {
            RalsaRaTheme {
                // The callbacks do nothing, so tapping AI only reaches the gate.
                CircleComposerScreen(
                    CircleFriendSample("f1", "Kim", "K", Color.Gray, "", "", 0),
                    false, null, "", null, false, null, null, gate,
                    {}, { _, _, _ -> }, {}, {}, {}, {}, {}, {},
                )
            }
        }
        val message = "Couldn't check your AI credits. Please try again."
        // Stopping the backend after sign-in makes the credit check fail; finally restarts it for
        // the other tests.
        backend.stop()
        try {
            onNodeWithContentDescription("AI").performClick()
            waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(message).fetchSemanticsNodes().isNotEmpty() }
            // Still shown a second later: the gate's reset to Idle does not take it down.
            mainClock.advanceTimeBy(1_000)
            onNodeWithText(message).assertExists()
        } finally {
            backend.restart()
        }
    }

    @Test
    fun aiTextInTheComposerPassesTheGateAndComesFromTheBackend() = runBlocking {
        signIn("gina@example.test")
        val gate = with(app!!.koin) { AiWriteGateViewModel(get(), get(), get()) }.also { viewModels += it }
        val circle = circle()
        // Two rounds use both free writes; each ends as the composer does, clearing the assistant
        // and resetting the gate.
        repeat(2) {
            gate.onWriteWithAiTapped()
            awaitGate(gate) { it == GateState.Allowed }
            // The padded, double-spaced prompt comes back as "Write a packing list.".
            circle.updateAiPrompt(" write  a packing list ")
            circle.generateAiContent("")
            assertEquals("Write a packing list.", circle.await { it.aiGeneratedText != null }.aiGeneratedText)
            assertNull(circle.uiState.value.aiErrorMessage)
            // As the composer does once the text is inserted.
            circle.clearAiAssistant()
            gate.resetToIdle()
        }
        // Both free writes are spent on the backend: the gate now offers the upsell.
        gate.onWriteWithAiTapped()
        awaitGate(gate) { it == GateState.ShowUpsell }
    }

    /**
     * gateState is read as a plain value, so it is polled every 20 ms; on timeout the error shows
     * the last state.
     */
    private suspend fun awaitGate(gate: AiWriteGateViewModel, predicate: (GateState) -> Boolean) =
        withTimeoutOrNull(10_000) { while (!predicate(gate.gateState)) delay(20) }
            ?: throw AssertionError("gate state not reached: ${gate.gateState}")
}
