/*
 * Moves its captured block in the editor state by an offset of -1.
 */
package com.torredex.notes.ui.editor

internal class MoveBlockUp(
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function0<Unit> {
  override fun invoke() = state.moveBlock(block.id, -1)
}
