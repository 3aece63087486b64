/*
 * Callback that calls state.focusPrevious with its captured block's id.
 */
package com.torredex.notes.ui.editor

internal class FocusPreviousBlock(
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function0<Unit> {
  override fun invoke() = state.focusPrevious(block.id)
}
