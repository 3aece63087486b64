/*
 * Callback that passes its captured block's id to state.consumeFocusRequest when invoked.
 */
package com.torredex.notes.ui.editor

internal class ConsumeFocusRequest(
    val state: BlockEditorState,
    val block: EditorBlock,
) : Function0<Unit> {
  override fun invoke() = state.consumeFocusRequest(block.id)
}
