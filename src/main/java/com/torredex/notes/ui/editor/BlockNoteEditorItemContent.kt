/*
 * Renders one row of the editor's lazy list, picking by the render item at the given index between
 * a single editable block and a grouped image gallery. Both branches read focus from the shared
 * BlockEditorState and route every UI event back to it by block id, so edits, moves, deletes and
 * focus changes all live in that state. Callbacks are remembered, keyed on state and block, so
 * recomposition reuses them until those change.
 */
package com.torredex.notes.ui.editor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Holds the inputs shared by every row; invoke is called once per list index.
 */
internal class BlockNoteEditorItemContent(
    private val items: List<EditorRenderItem>,
    private val readOnly: Boolean,
    private val state: BlockEditorState,
    private val placeholder: String,
    private val uploadingImageBlockIds: Set<String>,
    private val uploadingAudioBlockIds: Set<String>,
    private val onOpenImagePreview: (List<ImageBlock>, Int) -> Unit
) {
    @Composable
    fun invoke(
            itemScope: LazyItemScope, index: Int
    ) {
        // The index must come from this same items list, since an out-of-range index makes the
        // lookup throw.
        when (val renderItem = items[index]) {
            is EditorRenderItem.SingleBlock -> {
                val block = renderItem.block
                // The block counts as focused only when editing is allowed and its id matches the
                // state's focus. The two move callbacks pass offsets of -1 and 1. Insert-below is
                // keyed on state alone because it ignores this block.
                BlockEditorItem(
                        block,
                        !readOnly && state.focusedBlockId == block.id,
                        readOnly,
                        placeholder,
                        uploadingImageBlockIds,
                        uploadingAudioBlockIds,
                        remember(readOnly, state, block) {
                            { if (!readOnly) state.focusBlock(block.id, false) }
                        },
                        remember(state, block) {
                            { value -> state.updateText(block.id, value) }
                        },
                        remember(state, block) {
                            { state.consumeFocusRequest(block.id) }
                        },
                        remember(state, block) {
                            { state.mergeWithPreviousIfEmpty(block.id) }
                        },
                        remember(state, block) {
                            { checked -> state.toggleChecklist(block.id, checked) }
                        },
                        remember(state, block) {
                            { state.deleteBlock(block.id) }
                        },
                        remember(state, block) {
                            { state.moveBlock(block.id, -1) }
                        },
                        remember(state) {
                            { state.insertTextBelowFocused() }
                        },
                        remember(state, block) {
                            { state.moveBlock(block.id, 1) }
                        },
                        remember(state, block) {
                            { state.focusPrevious(block.id) }
                        },
                        remember(state, block) {
                            { state.focusNext(block.id) }
                        },
                        onOpenImagePreview
                )
            }
            is EditorRenderItem.ImageGroup -> {
                // The group must hold at least one block, as first() below throws on an empty
                // list.
                val groupBlocks = renderItem.blocks
                // The focused image of the group, or its first image when focus is elsewhere.
                val resolvedFocusedId = groupBlocks.firstOrNull { it.id == state.focusedBlockId }?.id ?: groupBlocks.first().id
                // When focus sits on a text block, the gallery still gets its first image id but
                // with this flag false.
                val resolvedFocused = !readOnly && groupBlocks.any { it.id == state.focusedBlockId }
                // The preview callback passes the whole group plus the tapped index, and is
                // rebuilt when the render item changes.
                ImageGalleryBlock(
                        groupBlocks,
                        uploadingImageBlockIds,
                        resolvedFocusedId,
                        resolvedFocused,
                        remember(readOnly, state) {
                            { imageId -> if (!readOnly) state.focusBlock(imageId, false) }
                        },
                        remember(onOpenImagePreview, renderItem) {
                            { imageIndex -> onOpenImagePreview(renderItem.blocks, imageIndex) }
                        },
                        remember(state) {
                            { state.insertTextBelowFocused() }
                        }
                )
            }
        }
    }
}
