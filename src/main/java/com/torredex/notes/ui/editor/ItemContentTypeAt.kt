package com.torredex.notes.ui.editor

// Maps a lazy list index to the content type of the item at that index.
private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    return contentType(items[index])
  }
}
