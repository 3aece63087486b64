/*
 * Forwards the checked value it receives to state.toggleChecklist with its captured block's id.
 */
package com.torredex.notes.ui.editor

internal class ToggleChecklistItem(
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function1<Boolean, Unit> {
  override fun invoke(checked: Boolean) {
    state.toggleChecklist(block.id, checked)
  }
}
