/*
 * Callback that calls state.focusNext with its captured block's id.
 */
package com.torredex.notes.ui.editor

internal class FocusNextBlock(
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function0<Unit> {
  override fun invoke() = state.focusNext(block.id)
}
