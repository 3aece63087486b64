/*
 * Focuses its captured block when invoked, unless readOnly is true, which makes the call a no-op.
 */
package com.torredex.notes.ui.editor

internal class FocusBlockUnlessReadOnly(
    val readOnly: Boolean,
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function0<Unit> {
  override fun invoke() {
    if (!readOnly) state.focusBlock(block.id, false)
  }
}
