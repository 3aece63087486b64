/*
 * Exercises BlockEditorState with no UI. Editors are built from typed texts, edited through the
 * calls the editor makes, and checked through their blocks and persisted content. The texts helper
 * casts every non-text block to ChecklistBlock, so it suits only editors without image blocks.
 */
package com.torredex.notes.ui.editor

import com.torredex.notes.ui.common.parseNoteBlocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BlockEditorStateTest {
    private fun BlockEditorState.texts() = blocks.map { (it as? TextBlock)?.text ?: (it as ChecklistBlock).text }

    /**
     * Empty content gives one block, which takes the first text. Each further text is written into
     * whichever block is focused after insertTextBelowFocused.
     */
    private fun editorWith(vararg texts: String) = BlockEditorState("", null, autoFocusOnLoad = true).apply {
        updateText(blocks.single().id, texts.first())
        texts.drop(1).forEach { insertTextBelowFocused(); updateText(focusedBlockId!!, it) }
    }

    @Test
    fun checklistIsAddedTickedAndStored() {
        val state = editorWith("Shopping")
        state.insertChecklistBelowFocused()
        val item = state.focusedBlockId!!
        // A newline splits the item into milk and eggs, and the tick set afterwards lands only on
        // the first, as the assertions show.
        state.updateText(item, "milk\neggs")
        state.toggleChecklist(item, true)
        val stored = parseNoteBlocks(state.persistableContent())
        assertEquals(listOf("Shopping", "milk", "eggs"), stored.map { (it as? TextBlock)?.text ?: (it as ChecklistBlock).text })
        assertEquals(listOf(true, false), stored.filterIsInstance<ChecklistBlock>().map { it.checked })
        // Reopening the stored content gives the same blocks.
        assertEquals(stored, BlockEditorState(state.persistableContent(), null, autoFocusOnLoad = false).blocks)
    }

    @Test
    fun blocksAreMovedAndDeleted() {
        val state = editorWith("a", "b", "c")
        val (a, _, c) = state.blocks.map { it.id }
        // Moving c up gives a, c, b; moving a up from the top leaves the order unchanged.
        state.moveBlock(c, -1)
        state.moveBlock(a, -1)
        assertEquals(listOf("a", "c", "b"), state.texts())
        state.deleteBlock(c)
        assertEquals(listOf("a", "b"), state.texts())
        assertEquals(a, state.focusedBlockId)
        // Deleting every block still leaves one empty text block.
        state.blocks.map { it.id }.forEach(state::deleteBlock)
        assertEquals(listOf(""), state.texts())
    }

    @Test
    fun emptyBlockMergesIntoThePreviousOne() {
        val state = editorWith("a", "", "c")
        val (a, empty, c) = state.blocks.map { it.id }
        // False for c, which has text; true for the empty block, which is removed while focus
        // moves to a.
        assertFalse(state.mergeWithPreviousIfEmpty(c))
        assertTrue(state.mergeWithPreviousIfEmpty(empty))
        assertEquals(listOf("a", "c"), state.texts())
        assertEquals(a, state.focusedBlockId)
    }

    @Test
    fun generatedTextWithNothingFocusedIsAddedAfterTheNote() {
        val reopened = BlockEditorState(editorWith("a", "b").persistableContent(), null, autoFocusOnLoad = false)
        // Nothing is focused after reopening, so the text, trimmed to "c", becomes a new last
        // block.
        reopened.appendGeneratedText(" c ")
        assertEquals(listOf("a", "b", "c"), reopened.texts())
    }

    @Test
    fun legacyImageUriBecomesAnImageBlockOnce() {
        val withLegacy = BlockEditorState("", "file:/old.png", autoFocusOnLoad = false)
        assertEquals(listOf("file:/old.png"), withLegacy.blocks.map { (it as ImageBlock).localUri })
        // Content that already holds the legacy image yields no second image block for the same
        // URI.
        val shown = BlockEditorState(withLegacy.persistableContent(), "file:/old.png", autoFocusOnLoad = false)
        assertEquals(1, shown.blocks.size)
    }
}
