/*
 * Focuses the block whose id it receives, and does nothing at all when readOnly is true.
 */
package com.torredex.notes.ui.editor

internal class FocusBlockByIdUnlessReadOnly(
    val readOnly: Boolean,
    val state: BlockEditorState,
) : Function1<String, Unit> {
  override fun invoke(blockId: String) {
    if (!readOnly) state.focusBlock(blockId, false)
  }
}
