package com.torredex.notes.ui.editor

// Maps a lazy list index to the key of the item at that index.
private class ItemKeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    return key(items[index])
  }
}
