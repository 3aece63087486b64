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
        when (val renderItem = this@BlockNoteEditorItemContent.items[index]) {
            is EditorRenderItem.SingleBlock -> {
                val b = renderItem.block
                // A block shows as focused only when editing is allowed and its id matches the
                // editor's focused id. In read-only mode no block is ever focused.
                BlockEditorItem(
                        b,
                        !this@BlockNoteEditorItemContent.readOnly && this@BlockNoteEditorItemContent.state.focusedBlockId == b.id,
                        this@BlockNoteEditorItemContent.readOnly,
                        this@BlockNoteEditorItemContent.placeholder,
                        this@BlockNoteEditorItemContent.uploadingImageBlockIds,
                        this@BlockNoteEditorItemContent.uploadingAudioBlockIds,
                        remember(this@BlockNoteEditorItemContent.readOnly, this@BlockNoteEditorItemContent.state, b) {
                            { if (!this@BlockNoteEditorItemContent.readOnly) this@BlockNoteEditorItemContent.state.focusBlock(b.id, false) }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { value -> this@BlockNoteEditorItemContent.state.updateText(b.id, value) }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { this@BlockNoteEditorItemContent.state.consumeFocusRequest(b.id) }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { this@BlockNoteEditorItemContent.state.mergeWithPreviousIfEmpty(b.id) }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { checked -> this@BlockNoteEditorItemContent.state.toggleChecklist(b.id, checked) }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { this@BlockNoteEditorItemContent.state.deleteBlock(b.id) }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { this@BlockNoteEditorItemContent.state.moveBlock(b.id, -1) }
                        },
                        remember(this@BlockNoteEditorItemContent.state) {
                            { this@BlockNoteEditorItemContent.state.insertTextBelowFocused() }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { this@BlockNoteEditorItemContent.state.moveBlock(b.id, 1) }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { this@BlockNoteEditorItemContent.state.focusPrevious(b.id) }
                        },
                        remember(this@BlockNoteEditorItemContent.state, b) {
                            { this@BlockNoteEditorItemContent.state.focusNext(b.id) }
                        },
                        this@BlockNoteEditorItemContent.onOpenImagePreview
                )
            }
            is EditorRenderItem.ImageGroup -> {
                // The group must hold at least one image, because first() throws on an empty list.
                val groupBlocks = renderItem.blocks
                // The focused image of the group, or its first image when focus is elsewhere.
                val resolvedFocusedId = groupBlocks.firstOrNull { it.id == this@BlockNoteEditorItemContent.state.focusedBlockId }?.id ?: groupBlocks.first().id
                // An image counts as focused only in edit mode and only when the focused id
                // belongs to this group. The fallback id above never makes the group look focused
                // on its own.
                val resolvedFocused = !this@BlockNoteEditorItemContent.readOnly && groupBlocks.any { it.id == this@BlockNoteEditorItemContent.state.focusedBlockId }
                ImageGalleryBlock(
                        groupBlocks,
                        this@BlockNoteEditorItemContent.uploadingImageBlockIds,
                        resolvedFocusedId,
                        resolvedFocused,
                        remember(this@BlockNoteEditorItemContent.readOnly, this@BlockNoteEditorItemContent.state) {
                            { imageId -> if (!this@BlockNoteEditorItemContent.readOnly) this@BlockNoteEditorItemContent.state.focusBlock(imageId, false) }
                        },
                        remember(this@BlockNoteEditorItemContent.onOpenImagePreview, renderItem) {
                            { imageIndex -> this@BlockNoteEditorItemContent.onOpenImagePreview(renderItem.blocks, imageIndex) }
                        },
                        remember(this@BlockNoteEditorItemContent.state) {
                            { this@BlockNoteEditorItemContent.state.insertTextBelowFocused() }
                        }
                )
            }
        }
    }
}
