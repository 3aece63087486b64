/*
 * Callback that returns state.mergeWithPreviousIfEmpty's Boolean for its block, matching
 * onBackspaceAtEmpty's signature.
 */
package com.torredex.notes.ui.editor

internal class MergeWithPreviousIfEmpty(
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function0<Boolean> {
  override fun invoke(): Boolean = state.mergeWithPreviousIfEmpty(block.id)
}
