package com.torredex.notes.ui.editor

// Default per-item function of a lazy list: always yields null.
private object NullItemKey : Function1<Any?, Nothing?> {
  /**
   * A null key lets the list use the item's position as its key.
   */
  override fun invoke(item: Any?): Nothing? = null
}
