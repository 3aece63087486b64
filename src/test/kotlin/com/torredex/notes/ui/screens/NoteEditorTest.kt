/*
 * Each test points user.home at a fresh folder, builds the app's Koin modules there and creates
 * NoteDetailViewModel instances by hand. Teardown cancels each of those view models' scopes before
 * it closes Koin and restores user.home. Tests feed editor content the way the screen does,
 * through updateEditorSnapshot. They then wait on the view model's uiState or the repositories'
 * flows until the expected state appears. Id 0 opens a new note, which gets a row only once
 * something is saved.
 */
package com.torredex.notes.ui.screens

import androidx.lifecycle.viewModelScope
import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.data.repository.ReminderRepository
import com.torredex.notes.di.aiModule
import com.torredex.notes.di.databaseModule
import com.torredex.notes.di.platformModule
import com.torredex.notes.di.repositoryModule
import com.torredex.notes.di.syncModule
import com.torredex.notes.ui.editor.BlockEditorState
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.TextBlock
import com.torredex.notes.ui.editor.importDesktopImage
import com.torredex.notes.ui.viewmodels.NoteDetailUiState
import com.torredex.notes.ui.viewmodels.NoteDetailViewModel
import java.awt.image.BufferedImage
import java.io.File
import java.net.URI
import javax.imageio.ImageIO
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/**
 * The note editor's jobs as NoteEditorScreen joins them: the block editor's content handed to
 * NoteDetailViewModel, built as di/ViewModelModule.kt does, over the real repositories.
 */
class NoteEditorTest {
    /**
     * Read when the instance is made, before setup changes it, so teardown can restore the real
     * home.
     */
    private val userHome = System.getProperty("user.home")
    private val viewModels = mutableListOf<NoteDetailViewModel>()
    private lateinit var home: File
    private lateinit var app: KoinApplication
    private val notes get() = app.koin.get<NoteRepository>()
    private val groups get() = app.koin.get<GroupRepository>()

    @BeforeEach
    fun freshDatabase() {
        // nanoTime gives each test its own folder, so its database and media folder start empty.
        home = File(userHome, "editor-${System.nanoTime()}")
        System.setProperty("user.home", home.path)
        app = koinApplication { modules(platformModule(), databaseModule, repositoryModule, aiModule, syncModule) }
    }

    @AfterEach
    fun close() {
        // Cancelling first stops pending autosave and collecting coroutines before the database
        // they use is closed.
        viewModels.forEach { it.viewModelScope.cancel() }
        app.close()
        System.setProperty("user.home", userHome)
    }

    private fun detail(noteId: Long) = with(app.koin) {
        // The note id, then seven dependencies that Koin resolves by parameter type.
        NoteDetailViewModel(noteId, get(), get(), get(), get(), get(), get(), get())
    }.also { viewModels += it }

    /**
     * Returns the first emission that matches; after five seconds withTimeout throws and fails the
     * test.
     */
    private fun <T> Flow<T>.await(predicate: (T) -> Boolean): T =
        runBlocking { withTimeout(5_000) { first(predicate) } }

    /**
     * Waits until the state holds this note with loading finished, so later edits apply to the
     * loaded note.
     */
    private fun NoteDetailViewModel.loaded(noteId: Long): NoteDetailUiState =
        uiState.await { it.note?.id == noteId && !it.isLoading }

    /** What the screen does on every edit of the blocks. */
    private fun NoteDetailViewModel.show(editor: BlockEditorState) =
        updateEditorSnapshot(editor.persistableContent(), editor.primaryImageUri())

    @Test
    fun typedTitleAndTextAreAutosavedAndReopenedButAnUntouchedNoteIsNot() = runBlocking<Unit> {
        // Both start on a new note, but only vm gets edits, so untouched shows whether an empty
        // new note is ever stored.
        val untouched = detail(0)
        val vm = detail(0)
        val editor = BlockEditorState("", null, autoFocusOnLoad = false)
        vm.updateTitle("Trip")
        editor.updateText(editor.blocks.single().id, "Pack bags")
        vm.show(editor)
        // No flush: the 700 ms autosave stores it.
        val savedId = vm.uiState.await { (it.note?.id ?: 0) > 0 }.note!!.id

        val reopened = detail(savedId).loaded(savedId).note!!
        assertEquals("Trip", reopened.title)
        assertEquals(listOf("Pack bags"), BlockEditorState(reopened.content, reopened.imageUri, false).blocks.map { (it as TextBlock).text })

        // Even after a flush and a second's wait, the notes list holds only the saved note.
        untouched.show(BlockEditorState("", null, autoFocusOnLoad = false))
        untouched.flushPendingAutosave()
        delay(1_000)
        assertEquals(listOf(savedId), notes.getAllNotes().first().map { it.id })
    }

    @Test
    fun imageFromAFileIsCopiedUnderTheMediaFolderAndStoredInTheNote() = runBlocking<Unit> {
        val picked = File(home, "photo.png").apply { parentFile.mkdirs() }
        // A 4 by 2 image, so the imported aspect ratio is 4 / 2 = 2.
        ImageIO.write(BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", picked)
        val imported = importDesktopImage(picked)
        // localUri is a file URI, so it maps back to the copied file.
        val copy = File(URI(imported.localUri))
        assertEquals(File(home, ".ralsara/editor-media/images"), copy.parentFile)
        assertEquals(picked.readBytes().toList(), copy.readBytes().toList())
        assertEquals("image/png", imported.mimeType)
        assertEquals(2f, imported.aspectRatio)

        val id = notes.insertNote("Photo", "", 1L, 1L)
        val vm = detail(id)
        val note = vm.loaded(id).note!!
        val editor = BlockEditorState(note.content, note.imageUri, autoFocusOnLoad = true)
        // After the flush, both the stored imageUri and the content's image block name the copy.
        editor.insertImage(imported.localUri, imported.mimeType, false, imported.aspectRatio)
        vm.show(editor)
        vm.flushPendingAutosave()
        val stored = notes.getNoteById(id).await { it?.imageUri != null }!!
        assertEquals(imported.localUri, stored.imageUri)
        assertEquals(listOf(imported.localUri), BlockEditorState(stored.content, null, false).blocks.filterIsInstance<ImageBlock>().map { it.localUri })
    }

    @Test
    fun colourGroupAndReminderAreSetAndClearedAndAPastReminderIsRefused() = runBlocking<Unit> {
        val id = notes.insertNote("Plan", "", 1L, 1L)
        val groupId = groups.insertGroup("Work", "#42A5F5", "work")
        val reminders = app.koin.get<ReminderRepository>()
        val vm = detail(id)
        vm.loaded(id)
        // Groups load separately from the note, so this waits for the list to fill before taking
        // its only entry.
        val group = vm.uiState.await { it.allGroups.isNotEmpty() }.allGroups.single()

        vm.updateColor("#FFF3D6")
        vm.flushPendingAutosave()
        notes.getNoteById(id).await { it?.color == "#FFF3D6" }

        // The first toggle assigns the group and the second removes it, which also empties the
        // note's groups in the repository.
        vm.toggleGroup(group)
        assertEquals(groupId, vm.uiState.await { it.assignedGroup != null }.assignedGroup!!.id)
        vm.toggleGroup(group)
        vm.uiState.await { it.assignedGroup == null }
        assertEquals(emptyList<Any>(), groups.getGroupsForNote(id).first())

        // One hour ahead.
        val later = System.currentTimeMillis() + 3_600_000
        vm.setReminder(later)
        // The desktop schedules no notification: the reminder is kept and the rationale shown.
        vm.uiState.await { it.reminderTimeMs == later && it.showReminderPermissionRationale }
        vm.dismissReminderRationale()
        vm.clearReminder()
        vm.uiState.await { it.reminderTimeMs == null }

        // A time a minute ago sets the error flag at once, and after a short wait no reminder has
        // been stored.
        vm.setReminder(System.currentTimeMillis() - 60_000)
        assertTrue(vm.uiState.value.reminderInPastError)
        delay(300)
        assertNull(reminders.getReminderForNote(id).first())
    }

    @Test
    fun deletedNoteIsGone() = runBlocking<Unit> {
        val id = notes.insertNote("Old", "", 1L, 1L)
        val vm = detail(id)
        vm.loaded(id)
        vm.deleteNote()
        notes.getNoteById(id).await { it == null }
        assertEquals(emptyList<Any>(), notes.getAllNotes().first())
    }

    @Test
    fun aOneWordAiRequestShowsTheCodesMessage() = runBlocking<Unit> {
        // "poem" is one word, below the two-word minimum, so the request is refused with that
        // message and enhancing stays off.
        val vm = detail(0)
        vm.openAiAssistant()
        vm.updateAiPrompt("poem")
        vm.requestAiContent("")
        val state = vm.uiState.await { it.aiErrorMessage != null }
        assertEquals("Enter a request of at least two words.", state.aiErrorMessage)
        assertEquals(false, state.isEnhancing)
    }
}
