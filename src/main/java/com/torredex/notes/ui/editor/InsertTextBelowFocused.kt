/*
 * Callback that captures no block and calls state.insertTextBelowFocused.
 */
package com.torredex.notes.ui.editor

internal class InsertTextBelowFocused(val state: BlockEditorState) : Function0<Unit> {
  override fun invoke() = state.insertTextBelowFocused()
}
