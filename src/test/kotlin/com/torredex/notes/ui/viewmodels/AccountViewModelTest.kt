/*
 * Starts one backend server for the whole class. Before each test it makes a fresh user.home and
 * Koin application and sets up sign-in with a lambda that reads the email field. Tests build view
 * models as the app's module does and sign in through SyncViewModel.connectWithGoogle. They then
 * wait on the view models' state flows. Teardown signs out, cancels the view models' scopes,
 * closes Koin and restores user.home, in that order.
 */
package com.torredex.notes.ui.viewmodels

import com.torredex.notes.signInThroughBrowserStandIn
import com.torredex.notes.startBackendForTheApp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.ai.SarvamTextEnhancer
import com.torredex.notes.di.aiModule
import com.torredex.notes.di.databaseModule
import com.torredex.notes.di.platformModule
import com.torredex.notes.di.repositoryModule
import com.torredex.notes.di.syncModule
import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.sync.SyncProfileState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import stubs.backend.BackendStandIn
import java.io.File

/** The signed-in account through SyncViewModel, AiUsageViewModel and the AI gate, against the backend stand-in. */
class AccountViewModelTest {
    companion object {
        /**
         * Shared by all tests in the class; started before the first and stopped after the last.
         */
        private lateinit var backend: BackendStandIn

        @JvmStatic
        @BeforeAll
        fun startBackend() {
            backend = startBackendForTheApp()
        }

        @JvmStatic
        @AfterAll
        fun stopBackend() = backend.stop()
    }

    private val userHome = System.getProperty("user.home")
    private val viewModels = mutableListOf<ViewModel>()
    private lateinit var app: KoinApplication
    /**
     * Read through the lambda given at setup, so a test may reassign it before signing in.
     */
    private var email = "frank@example.test"

    @BeforeEach
    fun device() {
        System.setProperty("user.home", File(userHome, "account-${System.nanoTime()}").path)
        app = koinApplication { modules(platformModule(), databaseModule, repositoryModule, aiModule, syncModule) }
        app.koin.signInThroughBrowserStandIn { email }
    }

    @AfterEach
    fun close() {
        // The session is kept in the preferences every run shares: each test ends signed out.
        runBlocking { app.koin.get<SyncAuthManager>().signOut() }
        // Sign-out has already run while Koin is open; cancelling the scopes now stops their
        // coroutines before the application closes.
        viewModels.forEach { it.viewModelScope.cancel() }
        app.close()
        System.setProperty("user.home", userHome)
    }

    // As di/ViewModelModule.kt builds them.
    private fun <T : ViewModel> vm(build: Koin.() -> T) = app.koin.build().also { viewModels += it }

    /**
     * Unlike a plain timeout, this puts the last state in the failure message when the predicate
     * is not met within ten seconds.
     */
    private fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T =
        runBlocking { withTimeoutOrNull(10_000) { first(predicate) } } ?: throw AssertionError("state not reached: $value")

    @Test
    fun signedInShowsTheAccountChangesUsernameAndSignsOut() {
        val sync = vm { SyncViewModel(get(), get(), get()) }
        // Waits for the settled signed-out state before connecting.
        sync.uiState.await { it.authState == SyncAuthState.SignedOut }
        sync.connectWithGoogle()
        sync.uiState.await { (it.authState as? SyncAuthState.Authenticated)?.email == "frank@example.test" }
        sync.uiState.await { it.profileState is SyncProfileState.Loaded }

        val saved = CompletableDeferred<Unit>()
        // "@Frank_1" is stored as frank_1: the snackbar shows @frank_1, and the loaded username is
        // lower case without the @.
        sync.updateUsername("@Frank_1") { saved.complete(Unit) }
        runBlocking { withTimeout(10_000) { saved.await() } }
        assertEquals("Username updated to @frank_1", sync.uiState.value.snackbarMessage)
        sync.uiState.await { (it.profileState as? SyncProfileState.Loaded)?.profile?.username == "frank_1" }

        sync.signOut()
        sync.uiState.await { it.authState == SyncAuthState.SignedOut }
    }

    @Test
    fun aiUsageShowsTheBackendCountsAndTheGateAsksForMoreAfterTwoFreeWrites() = runBlocking<Unit> {
        email = "grace@example.test"
        val sync = vm { SyncViewModel(get(), get(), get()) }
        sync.uiState.await { it.authState == SyncAuthState.SignedOut }
        sync.connectWithGoogle()
        sync.uiState.await { it.authState is SyncAuthState.Authenticated }
        val gate = vm { AiWriteGateViewModel(get(), get(), get()) }
        val enhancer = app.koin.get<SarvamTextEnhancer>()
        // On each pass the gate allows a write with 2 - write remaining (2, then 1), one
        // generation runs and the gate resets. The third tap then gets the upsell.
        repeat(2) { write ->
            gate.onWriteWithAiTapped()
            gate.awaitGate(GateState.Allowed)
            assertEquals(2 - write, gate.writesRemaining)
            enhancer.generateNoteText("write a list", "")
            gate.resetToIdle()
        }
        gate.onWriteWithAiTapped()
        gate.awaitGate(GateState.ShowUpsell)

        val usage = vm { AiUsageViewModel(get(), get(), get()) }
        val loaded = usage.uiState.await { it is AiUsageUiState.Loaded } as AiUsageUiState.Loaded
        // The backend counts both free writes, with an empty rewarded pool, no credit-pack balance
        // and no premium.
        assertEquals(listOf(2, 0, 0, false), listOf(loaded.usage.freeWritesUsed, loaded.usage.rewardedWritesPool, loaded.usage.creditPackBalance, loaded.isPremium))
    }

    private suspend fun AiWriteGateViewModel.awaitGate(expected: GateState) {
        // Polls every 20 ms for up to ten seconds; on timeout the assertion reports the state that
        // was reached.
        withTimeoutOrNull(10_000) { while (gateState != expected) delay(20) }
        assertEquals(expected, gateState)
    }
}
