/*
 * Holds a note editor's ordered blocks and its focus in Compose snapshot state, so the UI
 * recomposes whenever the list or a focus id is reassigned. Every edit builds a new list and
 * assigns it to blocks rather than changing the list in place. Focus uses two ids: focusedBlockId
 * marks the current block, and pendingFocusBlockId is a one-shot request that the UI acts on and
 * then clears through consumeFocusRequest. Stored content comes in through syncFromExternal and
 * goes out as persistableContent, and the helpers at the bottom parse it, add a legacy image and
 * keep at least one block.
 */
package com.torredex.notes.ui.editor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torredex.notes.ui.common.encodeNoteBlocks
import com.torredex.notes.ui.common.extractPlainTextFromNoteHtml
import com.torredex.notes.ui.common.hasMeaningfulNoteContent
import com.torredex.notes.ui.common.parseNoteBlocks

/**
 * The constructor arguments only seed the initial blocks and the first external signature; later
 * input must come through syncFromExternal.
 */
class BlockEditorState(
    storedContent: String,
    legacyImageUri: String?,
    private val autoFocusOnLoad: Boolean
) {
    var blocks by mutableStateOf(buildEditableBlocks(storedContent, legacyImageUri))
        private set

    /**
     * Both focus ids start on the first block only when autoFocusOnLoad is set; otherwise the
     * editor opens with nothing focused.
     */
    var focusedBlockId by mutableStateOf(if (autoFocusOnLoad) blocks.firstOrNull()?.id else null)
        private set

    var pendingFocusBlockId by mutableStateOf(if (autoFocusOnLoad) blocks.firstOrNull()?.id else null)
        private set

    /**
     * Remembers the last stored content and image seen from outside, so repeated recompositions
     * with the same input skip parsing.
     */
    private var lastExternalSignature = externalSignature(storedContent, legacyImageUri)

    fun syncFromExternal(storedContent: String, legacyImageUri: String?) {
        val signature = externalSignature(storedContent, legacyImageUri)
        if (signature == lastExternalSignature) {
            return
        }
        lastExternalSignature = signature

        val externalBlocks = buildEditableBlocks(storedContent, legacyImageUri)
        val externalContent = persistableContent(externalBlocks)
        // If the editor would already save exactly what came in, for example after its own save
        // round-trips, the current blocks are kept so their ids and the focus survive.
        if (persistableContent() == externalContent) {
            if (blocks.isEmpty()) {
                blocks = externalBlocks
            }
            return
        }

        blocks = externalBlocks
        // Focus stays on the same block only if a block with that id still exists after the
        // rebuild; otherwise it falls back to the first block or to none, and no focus request is
        // raised for the fallback.
        val existingFocusedBlockId = focusedBlockId?.takeIf { externalBlocks.any { block -> block.id == it } }
        focusedBlockId = existingFocusedBlockId ?: if (autoFocusOnLoad) externalBlocks.firstOrNull()?.id else null
        pendingFocusBlockId = existingFocusedBlockId
    }

    fun persistableContent(): String = persistableContent(blocks)

    private fun persistableContent(blocks: List<EditorBlock>): String = encodeNoteBlocks(blocks)

    fun plainTextContent(): String = extractPlainTextFromNoteHtml(persistableContent())

    fun hasMeaningfulContent(): Boolean = hasMeaningfulNoteContent(persistableContent())

    fun hasFocusedBlock(): Boolean = focusedBlockId != null

    fun primaryImageUri(): String? = blocks.filterIsInstance<ImageBlock>().firstOrNull()?.localUri

    /**
     * Looks only at the first block of the selection, which for an image run is always an image.
     */
    fun focusedBlockIsImageGroup(): Boolean = selectedBlockRange()?.let { range ->
        blocks[range.first] is ImageBlock
    } ?: false

    /**
     * With requestFocus false, only the current block changes and no focus request is raised.
     */
    fun focusBlock(blockId: String, requestFocus: Boolean) {
        focusedBlockId = blockId
        if (requestFocus) {
            pendingFocusBlockId = blockId
        }
    }

    /**
     * Clears the request only when it is for this block, so a late callback cannot cancel a newer
     * request for another block.
     */
    fun consumeFocusRequest(blockId: String) {
        if (pendingFocusBlockId == blockId) {
            pendingFocusBlockId = null
        }
    }

    fun updateText(blockId: String, rawText: String) {
        val block = blocks.firstOrNull { it.id == blockId }
        // A newline typed into a checklist item starts a new item, while text blocks keep their
        // newlines.
        if (block is ChecklistBlock && rawText.contains('\n')) {
            splitBlock(blockId, rawText)
            return
        }

        updateBlock(blockId) { target ->
            when (target) {
                is TextBlock -> target.copy(text = rawText)
                is ChecklistBlock -> target.copy(text = rawText)
                else -> target
            }
        }
    }

    fun toggleChecklist(blockId: String, checked: Boolean) {
        updateBlock(blockId) { target ->
            if (target is ChecklistBlock) target.copy(checked = checked) else target
        }
    }

    fun insertTextBelowFocused() {
        insertBelowFocused { TextBlock() }
    }

    fun insertChecklistBelowFocused() {
        insertBelowFocused { ChecklistBlock() }
    }

    fun insertImage(localUri: String, mimeType: String?, isDrawing: Boolean, aspectRatio: Float? = null) {
        insertBelowFocused {
            ImageBlock(
                localUri = localUri,
                mimeType = mimeType,
                isDrawing = isDrawing,
                aspectRatio = aspectRatio
            )
        }
    }

    fun insertVoice(localFilePath: String, durationMs: Long?, label: String) {
        insertBelowFocused {
            VoiceBlock(
                localFilePath = localFilePath,
                durationMs = durationMs,
                label = label
            )
        }
    }

    fun appendGeneratedText(text: String) {
        if (text.isBlank()) return

        val focusedId = focusedBlockId
        // With nothing focused, the generated text is added after the last block.
        if (focusedId == null) {
            val newBlock = TextBlock(text = text.trim())
            blocks = blocks + newBlock
            focusedBlockId = newBlock.id
            pendingFocusBlockId = newBlock.id
            return
        }

        // A focused id that is no longer in the list falls back to the last index, so the text
        // goes at the end; with blocks A, B, C and B focused, it lands at index 2, between B and
        // C.
        val focusedIndex = blocks.indexOfFirst { it.id == focusedId }.takeIf { it >= 0 } ?: blocks.lastIndex
        val generatedBlock = TextBlock(text = text.trim())
        val updatedBlocks = blocks.toMutableList()
        updatedBlocks.add(focusedIndex + 1, generatedBlock)
        blocks = updatedBlocks
        focusedBlockId = generatedBlock.id
        pendingFocusBlockId = generatedBlock.id
    }

    /**
     * Removes every text and checklist block, keeps images and voice blocks, and puts one
     * generated text block where the first editable block was.
     */
    fun replaceTextWithGenerated(text: String) {
        if (text.isBlank()) return

        val generatedBlock = TextBlock(text = text.trim())
        val firstEditableIndex = blocks.indexOfFirst { it is TextBlock || it is ChecklistBlock }
        val updatedBlocks = blocks
            .filterNot { it is TextBlock || it is ChecklistBlock }
            .toMutableList()

        // For example, Image, Text, Voice, Checklist gives first editable index 1 and leftovers
        // Image, Voice, so the result is Image, generated text, Voice; with no editable block, -1
        // is coerced to 0 and the text goes first.
        val insertionIndex = firstEditableIndex.coerceAtLeast(0).coerceAtMost(updatedBlocks.size)
        updatedBlocks.add(insertionIndex, generatedBlock)
        blocks = updatedBlocks
        focusedBlockId = generatedBlock.id
        pendingFocusBlockId = generatedBlock.id
    }

    fun deleteFocusedSelection() {
        val selectionIds = selectedBlockIds()
        if (selectionIds.isEmpty()) return

        // The selection is the focused block or its whole image run, and ensureEditableBlocks puts
        // back an empty text block if nothing else is left.
        blocks = ensureEditableBlocks(blocks.filterNot { it.id in selectionIds })
        val fallbackIndex = blocks.indexOfFirst { it.id == focusedBlockId }
            .minus(1)
            .coerceAtLeast(0)
            .coerceAtMost(blocks.lastIndex)
        val fallbackId = blocks.getOrNull(fallbackIndex)?.id ?: blocks.firstOrNull()?.id
        focusedBlockId = fallbackId
        pendingFocusBlockId = fallbackId
    }

    fun deleteBlock(blockId: String) {
        val targetIndex = blocks.indexOfFirst { it.id == blockId }
        if (targetIndex < 0) return

        val updatedBlocks = blocks.toMutableList().apply { removeAt(targetIndex) }
        blocks = ensureEditableBlocks(updatedBlocks)
        // Focus moves to the block before the removed one, or to the new first block when index 0
        // was removed; removing index 2 focuses index 1.
        val fallbackIndex = (targetIndex - 1).coerceAtLeast(0).coerceAtMost(blocks.lastIndex)
        val fallbackId = blocks.getOrNull(fallbackIndex)?.id
        focusedBlockId = fallbackId
        pendingFocusBlockId = fallbackId
    }

    /**
     * Only removes the block; no text is joined. Returns whether it did so, which is never true
     * for the first block, for non-text blocks or for a checked but empty checklist item.
     */
    fun mergeWithPreviousIfEmpty(blockId: String): Boolean {
        val targetIndex = blocks.indexOfFirst { it.id == blockId }
        if (targetIndex <= 0) return false

        val targetBlock = blocks[targetIndex]
        val isEmpty = when (targetBlock) {
            is TextBlock -> targetBlock.text.isEmpty()
            is ChecklistBlock -> targetBlock.text.isEmpty() && !targetBlock.checked
            else -> false
        }
        if (!isEmpty) return false

        val previousId = blocks[targetIndex - 1].id
        val updatedBlocks = blocks.toMutableList().apply { removeAt(targetIndex) }
        blocks = ensureEditableBlocks(updatedBlocks)
        focusedBlockId = previousId
        pendingFocusBlockId = previousId
        return true
    }

    /**
     * Out-of-range moves do nothing; with A, B, C, moving A by 2 removes it to give B, C and then
     * inserts it at 2, giving B, C, A.
     */
    fun moveBlock(blockId: String, offset: Int) {
        val currentIndex = blocks.indexOfFirst { it.id == blockId }
        val targetIndex = currentIndex + offset
        if (currentIndex < 0 || targetIndex !in blocks.indices) return

        val updatedBlocks = blocks.toMutableList()
        val movedBlock = updatedBlocks.removeAt(currentIndex)
        updatedBlocks.add(targetIndex, movedBlock)
        blocks = updatedBlocks
        focusedBlockId = movedBlock.id
        pendingFocusBlockId = movedBlock.id
    }

    fun moveFocusedSelection(offset: Int) {
        val range = selectedBlockRange() ?: return
        // The run moves as a unit, and its start is clamped so the whole run stays in the list.
        // With five blocks and images at 1..2, an offset of +1 gives min(2, 3) = 2, so the order
        // becomes 0, 3, image, image, 4.
        val targetStart = when {
            offset < 0 -> (range.first + offset).coerceAtLeast(0)
            else -> (range.first + offset).coerceAtMost(blocks.size - range.count())
        }
        if (targetStart == range.first) return

        val selection = blocks.subList(range.first, range.last + 1).toList()
        val updatedBlocks = blocks.toMutableList().apply {
            repeat(range.count()) { removeAt(range.first) }
            addAll(targetStart, selection)
        }
        blocks = updatedBlocks
        val newFocusedId = selection.firstOrNull()?.id
        focusedBlockId = newFocusedId
        pendingFocusBlockId = newFocusedId
    }

    fun focusPrevious(blockId: String) {
        focusRelative(blockId, -1)
    }

    fun focusNext(blockId: String) {
        focusRelative(blockId, 1)
    }

    private fun focusRelative(blockId: String, delta: Int) {
        val currentIndex = blocks.indexOfFirst { it.id == blockId }
        // Moving past either end leaves focus as it is.
        val targetBlock = blocks.getOrNull(currentIndex + delta) ?: return
        focusedBlockId = targetBlock.id
        pendingFocusBlockId = targetBlock.id
    }

    /**
     * Splits at the first newline only; any later newlines stay in the new block's text.
     */
    private fun splitBlock(blockId: String, rawText: String) {
        val targetIndex = blocks.indexOfFirst { it.id == blockId }
        if (targetIndex < 0) return

        val newlineIndex = rawText.indexOf('\n')
        val leadingText = rawText.substring(0, newlineIndex)
        val trailingText = rawText.substring(newlineIndex + 1)

        val targetBlock = blocks[targetIndex]
        // The new item never copies the checked state: "milk\neggs" keeps "milk" with its state
        // and adds an unchecked "eggs" below it, which takes focus.
        val splitBlock = when (targetBlock) {
            is ChecklistBlock -> ChecklistBlock(text = trailingText)
            else -> TextBlock(text = trailingText)
        }

        val updatedBlocks = blocks.toMutableList().apply {
            this[targetIndex] = when (targetBlock) {
                is TextBlock -> targetBlock.copy(text = leadingText)
                is ChecklistBlock -> targetBlock.copy(text = leadingText)
                else -> targetBlock
            }
            add(targetIndex + 1, splitBlock)
        }
        blocks = updatedBlocks
        focusedBlockId = splitBlock.id
        pendingFocusBlockId = splitBlock.id
    }

    private fun insertBelowFocused(factory: () -> EditorBlock) {
        val selectionRange = selectedBlockRange()
        // Inserts after the end of the selection, so after a whole image run; focusing the image
        // at 2 in a run 1..3 inserts at 4, and with nothing focused the block goes at the end.
        val insertIndex = selectionRange?.last ?: blocks.lastIndex
        val newBlock = factory()
        val updatedBlocks = blocks.toMutableList().apply {
            add(insertIndex + 1, newBlock)
        }
        blocks = updatedBlocks
        focusedBlockId = newBlock.id
        pendingFocusBlockId = newBlock.id
    }

    private fun updateBlock(blockId: String, transform: (EditorBlock) -> EditorBlock) {
        // An unknown id leaves every block as it is, though a new list is still assigned.
        blocks = blocks.map { block ->
            if (block.id == blockId) transform(block) else block
        }
    }

    private fun selectedBlockIds(): List<String> {
        val range = selectedBlockRange() ?: return emptyList()
        return blocks.slice(range).map { it.id }
    }

    // A focused image selects the whole run of adjacent image blocks around it.
    private fun selectedBlockRange(): IntRange? {
        val focusedId = focusedBlockId ?: return null
        val focusedIndex = blocks.indexOfFirst { it.id == focusedId }
        if (focusedIndex < 0) return null

        val focusedBlock = blocks[focusedIndex]
        if (focusedBlock !is ImageBlock) return focusedIndex..focusedIndex

        // For Text, Image, Image, Text with index 2 focused, start walks back to 1 and end stays
        // at 2, giving 1..2.
        var start = focusedIndex
        while (start > 0 && blocks[start - 1] is ImageBlock) {
            start--
        }

        var end = focusedIndex
        while (end < blocks.lastIndex && blocks[end + 1] is ImageBlock) {
            end++
        }

        return start..end
    }
}

/**
 * The stored blocks, with the note's legacy image (kept only in imageUri) added as an image block
 * when no block shows it yet.
 */
private fun buildEditableBlocks(storedContent: String, legacyImageUri: String?): List<EditorBlock> {
    val storedBlocks = parseNoteBlocks(storedContent)
    val legacyUri = legacyImageUri?.trim()?.takeIf(String::isNotBlank)
    // Trims both sides before comparing, so a legacy URI that differs only in surrounding
    // whitespace is not added twice; a missing one is appended after all stored blocks.
    val withLegacyImage = if (legacyUri != null && storedBlocks.none { it is ImageBlock && it.localUri.trim() == legacyUri }) {
        storedBlocks + ImageBlock(localUri = legacyUri)
    } else {
        storedBlocks
    }
    return ensureEditableBlocks(withLegacyImage)
}

/**
 * Identifies one external input, so the same stored content and image give the same signature.
 */
private fun externalSignature(storedContent: String, legacyImageUri: String?): String =
    "$storedContent\u0000${legacyImageUri.orEmpty()}"

/**
 * The editor always holds at least one block to type into: an empty list becomes one empty text
 * block.
 */
private fun ensureEditableBlocks(blocks: List<EditorBlock>): List<EditorBlock> =
    blocks.ifEmpty { listOf(TextBlock()) }
