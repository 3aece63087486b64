/*
 * Forwards each new text value to state.updateText under its captured block's id.
 */
package com.torredex.notes.ui.editor

internal class UpdateBlockText(
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function1<String, Unit> {
  override fun invoke(text: String) {
    state.updateText(block.id, text)
  }
}
