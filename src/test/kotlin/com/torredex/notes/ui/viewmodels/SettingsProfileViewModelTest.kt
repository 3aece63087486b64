/*
 * Exercises the settings, sync, profile and AI write gate view models over the app's Koin modules,
 * including the AI and sync modules. Before each test, user.home moves to a new folder and the
 * app's java.util.prefs node is cleared; after each test, scopes are cancelled, apps are closed,
 * user.home is restored and the ralsara.debug property is removed. Persistence is checked by
 * repeatedly reading a newly constructed PreferencesManager until the expected value appears or
 * five seconds pass.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.ai.AiUsage
import com.torredex.notes.ai.AiUsageRepository
import com.torredex.notes.ai.AiWriteGatekeeper
import com.torredex.notes.ai.GateResult
import com.torredex.notes.data.ColorThemeMode
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.ThemeMode
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.di.aiModule
import com.torredex.notes.di.databaseModule
import com.torredex.notes.di.platformModule
import com.torredex.notes.di.repositoryModule
import com.torredex.notes.di.syncModule
import com.torredex.notes.sync.SyncAuthState
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import java.io.File
import java.util.prefs.Preferences
import kotlin.time.Instant

/** Settings, profile and the AI gate through their view models, over the app's Koin modules. */
class SettingsProfileViewModelTest {
    private val apps = mutableListOf<KoinApplication>()
    private val viewModels = mutableListOf<ViewModel>()
    private lateinit var app: KoinApplication
    private val userHome = System.getProperty("user.home")

    @BeforeEach
    fun freshStores() {
        System.setProperty("user.home", File(userHome, "settings-${System.nanoTime()}").path)
        // Clearing the node means each test starts from default preferences rather than values
        // saved by earlier tests or runs.
        Preferences.userRoot().node("com.torredex.notes").clear()
        app = newApp()
    }

    @AfterEach
    fun close() {
        viewModels.forEach { it.viewModelScope.cancel() }
        apps.forEach { it.close() }
        System.setProperty("user.home", userHome)
        // The last test sets this flag, and removing it keeps the flag from reaching other tests
        // in the same JVM.
        System.clearProperty("ralsara.debug")
    }

    private fun newApp() =
        koinApplication { modules(platformModule(), databaseModule, repositoryModule, aiModule, syncModule) }.also { apps += it }

    // As di/ViewModelModule.kt builds them.
    private fun settings() = with(app.koin) { SettingsViewModel(get(), get(), get()) }.also { viewModels += it }
    private fun sync() = with(app.koin) { SyncViewModel(get(), get(), get()) }.also { viewModels += it }
    private fun profile() = with(app.koin) { ProfileViewModel(get()) }.also { viewModels += it }
    private fun browse() = with(app.koin) { BrowseViewModel(get(), get(), get(), get(), get(), false) }.also { viewModels += it }

    /**
     * Works on any Flow and collects until a value matches; on timeout it throws without the
     * value, because a plain Flow has no current value to show.
     */
    private fun <T> Flow<T>.await(predicate: (T) -> Boolean): T =
        runBlocking { withTimeoutOrNull(5_000) { first(predicate) } } ?: throw AssertionError("value not reached")

    // A fresh PreferencesManager reads what was stored, as the next start of the app does.
    private fun <T> remembered(read: PreferencesManager.() -> Flow<T>, expected: T) = runBlocking {
        withTimeoutOrNull(5_000) {
            // A new PreferencesManager is built on every poll, so each read comes from storage and
            // not from an instance already in memory.
            while (PreferencesManager().read().first() != expected) delay(20)
        } ?: throw AssertionError("not remembered: $expected")
    }

    @Test
    fun themeModeColourThemeAndLanguageChangeAtOnceAndAreRemembered() {
        val vm = settings()
        vm.setThemeMode(ThemeMode.LIGHT)
        vm.setColorTheme(ColorThemeMode.OCEAN)
        vm.setLanguage("en")
        vm.themeMode.await { it == ThemeMode.LIGHT }
        vm.colorTheme.await { it == ColorThemeMode.OCEAN }
        remembered({ themeMode }, ThemeMode.LIGHT)
        remembered({ colorTheme }, ColorThemeMode.OCEAN)
        remembered({ language }, "en")
    }

    @Test
    fun dailyReminderSwitchAndTimeAreRemembered() {
        val vm = settings()
        vm.setDailyReminderEnabled(false)
        vm.setDailyReminderTime(21, 30)
        remembered({ dailyReminderEnabled }, false)
        // Stored as minutes since midnight: 21 * 60 + 30 = 1290.
        remembered({ dailyReminderTimeMinutes }, 21 * 60 + 30)
    }

    @Test
    fun profileIsSignedOutRefusesAnInvalidUsernameAndCountsNotes() = runBlocking<Unit> {
        val syncVm = sync()
        // With fresh stores, there is no session to restore.
        assertFalse(syncVm.uiState.value.authState is SyncAuthState.Authenticated)
        var saved = false
        // "_a" has only two characters, below the minimum of three, so the username is refused
        // with a message and the success callback never runs.
        syncVm.updateUsername("_a") { saved = true }
        assertEquals(
            "Username must be 3–30 characters using letters, numbers, or underscores.",
            syncVm.uiState.value.snackbarMessage,
        )
        assertFalse(saved)

        val notes = app.koin.get<NoteRepository>()
        notes.insertNote("a", "", 1L, 1L)
        notes.insertNote("b", "", 2L, 2L)
        // The archived c counts toward archivedCount only, leaving two notes and one archived.
        notes.archiveNotes(listOf(notes.insertNote("c", "", 3L, 3L)))
        profile().stats.await { it == ProfileStats(notesCount = 2, archivedCount = 1) }
    }

    @Test
    fun aiGateAllowsTwoFreeWritesThenAsksForMore() = runBlocking<Unit> {
        // The counters the backend keeps, held here: one more free write used after each write.
        val usage = object : AiUsageRepository {
            // Read on every getOrCreateUsage call, so the test can change it between checks.
            var freeWritesUsed = 0
            override suspend fun getOrCreateUsage(userId: String) =
                AiUsage(freeWritesUsed, 0, 0, Instant.fromEpochMilliseconds(0), 0)
            override suspend fun addRewardedCredits() = false
            override suspend fun resetPremiumIfNeeded(userId: String) {}
        }
        val gate = AiWriteGatekeeper(usage, app.koin.get())
        // The allowance is the two free writes minus those used: 0 used gives Allow(2), 1 gives
        // Allow(1) and 2 gives FreeExhausted.
        assertEquals(GateResult.Allow(2), gate.checkAccess("user"))
        usage.freeWritesUsed = 1
        assertEquals(GateResult.Allow(1), gate.checkAccess("user"))
        usage.freeWritesUsed = 2
        assertEquals(GateResult.FreeExhausted, gate.checkAccess("user"))
        // A null user id is turned away with NeedsSignIn.
        assertEquals(GateResult.NeedsSignIn, gate.checkAccess(null))

        // Signed out, the write gate view model asks for a sign-in.
        val gateVm = with(app.koin) { AiWriteGateViewModel(get(), get(), get()) }.also { viewModels += it }
        // No session exists, so tapping should lead to the sign-in state.
        gateVm.onWriteWithAiTapped()
        // gateState is read directly rather than as a flow, so this polls it; the timeout does not
        // throw, which leaves the failure to the assertion below.
        withTimeoutOrNull(5_000) { while (gateVm.gateState != GateState.ShowSignIn) delay(20) }
        assertEquals(GateState.ShowSignIn, gateVm.gateState)
    }

    @Test
    fun debugSampleNotesAppearInTheListOnlyWhenDebugIsOn() {
        // The browse view model is built first, so its list is already watching when the notes
        // arrive.
        val list = browse()
        val vm = settings()
        // Off: nothing is generated (the count below would hold these too).
        vm.generateDummyNotes()

        // The first call above ran with the flag unset.
        System.setProperty("ralsara.debug", "true")
        vm.generateDummyNotes()
        vm.uiState.await { !it.isGeneratingDummyNotes && it.snackbarMessage != null }
        // Dismissing the message lets the next wait tell the sample note's message apart from this
        // one.
        vm.dismissSnackbarMessage()
        vm.createAllBlocksSampleNote()
        vm.uiState.await { !it.isCreatingAllBlocksSampleNote && it.snackbarMessage != null }
        // The exact count holds only if the call made with debug off added nothing.
        val titles = list.uiState.await { it.filteredNotes.size == dummyNoteTemplates.size + 1 }.filteredNotes.map { it.title }
        // Titles are compared as sets because their order depends on the sort.
        assertEquals(dummyNoteTemplates.map { it.titlePlain }.toSet() + "All Blocks Sample Note", titles.toSet())
    }
}
