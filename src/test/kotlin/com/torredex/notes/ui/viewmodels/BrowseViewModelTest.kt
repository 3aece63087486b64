/*
 * Exercises BrowseViewModel, ArchivedBrowseViewModel and HomeViewModel against the repositories
 * that the platform, database and repository Koin modules provide. Before each test, user.home
 * points at a new folder and the note sort is reset to LAST_EDITED_DESC; after each test, every
 * view model scope is cancelled, every Koin app is closed and user.home is restored. Tests insert
 * notes or call view model actions, then wait on uiState with a five-second limit, since updates
 * reach the state asynchronously through repository flows.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.data.NoteSortOption
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.di.databaseModule
import com.torredex.notes.di.platformModule
import com.torredex.notes.di.repositoryModule
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import java.io.File

/** BrowseViewModel and its archive/home siblings over the real repositories, built as the app's Koin modules do. */
class BrowseViewModelTest {
    /**
     * Every Koin app a test creates, including extra ones from newApp, so close() shuts them all.
     */
    private val apps = mutableListOf<KoinApplication>()
    /**
     * Filled by the builder helpers so close() can cancel each view model's scope.
     */
    private val viewModels = mutableListOf<ViewModel>()
    private lateinit var app: KoinApplication
    /**
     * Resolved on each access, so it always reads from the app the current test set up.
     */
    private val notes get() = app.koin.get<NoteRepository>()

    /**
     * Read when the instance is built, before freshDatabase changes the property, so close() can
     * put the real value back.
     */
    private val userHome = System.getProperty("user.home")

    // A database of its own for each test: the view models' flows may still touch the last one.
    @BeforeEach
    fun freshDatabase() {
        // nanoTime gives each test its own folder name; this must run before newApp(), because
        // only what is built afterwards sees the new folder.
        System.setProperty("user.home", File(userHome, "browse-${System.nanoTime()}").path)
        app = newApp()
        // Fixes the starting order to newest edit first, so notes edited at 1 to 4 list as d, c,
        // b, a.
        runBlocking { app.koin.get<PreferencesManager>().setNoteSortOption(NoteSortOption.LAST_EDITED_DESC) }
    }

    @AfterEach
    fun close() {
        // Scopes are cancelled before the apps close, so no collector keeps running against a
        // closed app.
        viewModels.forEach { it.viewModelScope.cancel() }
        apps.forEach { it.close() }
        System.setProperty("user.home", userHome)
    }

    /**
     * The view model module is left out; the helpers below build the view models by hand and
     * register each one.
     */
    private fun newApp() = koinApplication { modules(platformModule(), databaseModule, repositoryModule) }.also { apps += it }

    // As di/ViewModelModule.kt builds them.
    private fun browse(koin: KoinApplication = app) = with(koin.koin) { BrowseViewModel(get(), get(), get(), get(), get(), false) }.also { viewModels += it }
    /**
     * Unlike browse(), this builder always uses the test's own app.
     */
    private fun archived() = with(app.koin) { ArchivedBrowseViewModel(get(), get(), get(), get(), get()) }.also { viewModels += it }
    private fun home() = with(app.koin) { HomeViewModel(get(), get()) }.also { viewModels += it }

    /**
     * StateFlow replays its current value, so a state that is already reached passes at once; on
     * timeout the null from withTimeoutOrNull becomes an AssertionError carrying the last value
     * seen.
     */
    private fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T =
        runBlocking { withTimeoutOrNull(5_000) { first(predicate) } } ?: throw AssertionError("state not reached: $value")
    // Also waits for a bulk action to leave selection mode, which it does after the list has changed.
    private fun StateFlow<BrowseUiState>.awaitTitles(vararg titles: String) =
        await { it.filteredNotes.map { n -> n.title } == titles.toList() && !it.isSelectionMode }

    @Test
    fun listsPinnedFirstInTheChosenSortAndRemembersIt() = runBlocking<Unit> {
        notes.insertNote("a", "", 1L, 1L)
        notes.insertNote("b", "", 2L, 2L)
        notes.insertNote("c", "", 0L, 0L, isPinned = true)
        val vm = browse()
        vm.uiState.awaitTitles("c", "b", "a")
        vm.updateSortOption(NoteSortOption.TITLE_ASC)
        vm.uiState.awaitTitles("c", "a", "b")
        // A fresh app (new PreferencesManager) lists in the remembered order.
        val reopened = browse(newApp()).uiState.awaitTitles("c", "a", "b")
        // The second app read the sort back from storage in the same user.home folder.
        assertEquals(NoteSortOption.TITLE_ASC, reopened.sortOption)
    }

    @Test
    fun searchesByTextFiltersByGroupAndClearsBoth() = runBlocking<Unit> {
        notes.insertNote("Groceries", "buy milk", 3L, 3L)
        // insertNote returns the new note's id, which is later used to attach a group.
        val work = notes.insertNote("Work", "milk budget", 2L, 2L)
        notes.insertNote("Ideas", "nothing", 1L, 1L)
        val vm = browse()
        vm.addGroup("Office", "work")
        // single() also asserts that exactly one group exists.
        val groupId = vm.uiState.await { it.groups.isNotEmpty() }.groups.single().id
        app.koin.get<GroupRepository>().addGroupToNote(work, groupId)
        // Waiting for the note's group to appear in the map keeps the group filter below from
        // running on stale data.
        vm.uiState.await { it.noteGroupsMap[work]?.isNotEmpty() == true }
        // The upper-case query still matches "buy milk" and "milk budget" but not Ideas, so the
        // search ignores case.
        vm.search("MILK")
        vm.uiState.awaitTitles("Groceries", "Work")
        // The group filter narrows the search results further, leaving only Work.
        vm.selectGroupById(groupId)
        vm.uiState.awaitTitles("Work")
        vm.search("")
        vm.setGroup(null)
        vm.uiState.awaitTitles("Groceries", "Work", "Ideas")
    }

    @Test
    fun selectedNotesArePinnedDeletedArchivedAndUnarchived() = runBlocking<Unit> {
        // Edit times 1 to 4 make d the newest note and a the oldest.
        val (a, b, c, d) = listOf("a", "b", "c", "d").mapIndexed { i, t -> notes.insertNote(t, "", i + 1L, i + 1L) }
        val vm = browse()
        vm.uiState.awaitTitles("d", "c", "b", "a")
        vm.enterSelectionMode(a)
        vm.toggleNoteSelection(b)
        // Pinned a and b move ahead, with b before a by edit time, followed by d and c.
        vm.pinSelectedNotes()
        vm.uiState.awaitTitles("b", "a", "d", "c")
        // Selection mode ended after the pin, so this starts a new selection holding only c.
        vm.enterSelectionMode(c)
        vm.deleteSelectedNotes()
        vm.uiState.awaitTitles("b", "a", "d")
        vm.enterSelectionMode(d)
        vm.archiveSelectedNotes()
        vm.uiState.awaitTitles("b", "a")

        val archive = archived()
        // The archive screen lists only the archived d and flags itself as the archive.
        assertEquals(true, archive.uiState.awaitTitles("d").isArchivedScreen)
        archive.enterSelectionMode(d)
        archive.unarchiveSelectedNotes()
        archive.uiState.awaitTitles()
        // Unarchived, d returns to the main list after the pinned b and a.
        vm.uiState.awaitTitles("b", "a", "d")
    }

    @Test
    fun groupsAreAddedRenamedDeletedUnlessInUseAndGetNewNotes() = runBlocking<Unit> {
        val vm = browse()
        vm.addGroup("Work", "work")
        vm.addGroup("Empty", "folder")
        val groups = vm.uiState.await { it.groups.size == 2 }.groups
        val work = groups.single { it.name == "Work" }.id
        vm.updateGroup(work, "Office", "briefcase")
        vm.uiState.await { s -> s.groups.any { it.id == work && it.name == "Office" && it.iconName == "briefcase" } }

        vm.createNoteInGroup(work)
        // The note must carry exactly the Work group; single() also asserts that it is the only
        // note.
        val noteId = vm.uiState.await { s -> s.notes.any { n -> s.noteGroupsMap[n.id]?.map { it.id } == listOf(work) } }.notes.single().id

        // The group with a note is kept; the empty one (deleted after it) goes.
        vm.deleteGroup(work)
        vm.deleteGroup(groups.single { it.name == "Empty" }.id)
        vm.uiState.await { s -> s.groups.map { it.name } == listOf("Office") }
        // HomeViewModel sees the same data: the kept group, and the new note among its recent
        // notes.
        home().uiState.await { s -> s.groups.map { it.name } == listOf("Office") && s.recentNotes.map { it.id } == listOf(noteId) }
    }
}
