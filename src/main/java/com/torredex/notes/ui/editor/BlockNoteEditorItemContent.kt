package com.torredex.notes.ui.editor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * This holds the inputs shared by every item of one editor list render.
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
        // The index must lie within items, or the lookup throws.
        when (val renderItem = items[index]) {
            is EditorRenderItem.SingleBlock -> {
                val b = renderItem.block
                // A block shows as focused only when editing is allowed and its id matches the
                // editor's focused id. In read-only mode no block is ever focused.
                BlockEditorItem(
                        b,
                        !readOnly && state.focusedBlockId == b.id,
                        readOnly,
                        placeholder,
                        uploadingImageBlockIds,
                        uploadingAudioBlockIds,
                        remember(readOnly, state, b) {
                            { if (!readOnly) state.focusBlock(b.id, false) }
                        },
                        remember(state, b) {
                            { value -> state.updateText(b.id, value) }
                        },
                        remember(state, b) {
                            { state.consumeFocusRequest(b.id) }
                        },
                        remember(state, b) {
                            { state.mergeWithPreviousIfEmpty(b.id) }
                        },
                        remember(state, b) {
                            { checked -> state.toggleChecklist(b.id, checked) }
                        },
                        remember(state, b) {
                            { state.deleteBlock(b.id) }
                        },
                        remember(state, b) {
                            { state.moveBlock(b.id, -1) }
                        },
                        remember(state) {
                            { state.insertTextBelowFocused() }
                        },
                        remember(state, b) {
                            { state.moveBlock(b.id, 1) }
                        },
                        remember(state, b) {
                            { state.focusPrevious(b.id) }
                        },
                        remember(state, b) {
                            { state.focusNext(b.id) }
                        },
                        onOpenImagePreview
                )
            }
            is EditorRenderItem.ImageGroup -> {
                // The group must hold at least one image, because first() throws on an empty list.
                val groupBlocks = renderItem.blocks
                // The focused image of the group, or its first image when focus is elsewhere.
                val resolvedFocusedId = groupBlocks.firstOrNull { it.id == state.focusedBlockId }?.id ?: groupBlocks.first().id
                // An image counts as focused only in edit mode and only when the focused id
                // belongs to this group. The fallback id above never makes the group look focused
                // on its own.
                val resolvedFocused = !readOnly && groupBlocks.any { it.id == state.focusedBlockId }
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
