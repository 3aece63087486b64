/*
 * Callback that deletes its captured block from the editor state by id.
 */
package com.torredex.notes.ui.editor

internal class DeleteBlock(
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function0<Unit> {
  override fun invoke() {
    state.deleteBlock(block.id)
  }
}
