/*
 * Lets a focused, empty text field react to a Backspace key-down by calling onBackspaceAtEmpty,
 * and returns that callback's Boolean result unchanged.
 */
package com.torredex.notes.ui.editor

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class BackspaceAtEmptyKeyHandler(
    val isFocused: Boolean,
    val text: String,
    val onBackspaceAtEmpty: () -> Boolean,
) : Function1<KeyEvent, Boolean> {
  override fun invoke(event: KeyEvent): Boolean {
    // If any one of these checks holds, the handler returns false without calling the callback.
    return if (
        !isFocused ||
            event.type != KeyEventType.KeyDown ||
            event.key != Key.Backspace ||
            text.isNotEmpty()
    ) {
      false
    } else {
      onBackspaceAtEmpty()
    }
  }
}
