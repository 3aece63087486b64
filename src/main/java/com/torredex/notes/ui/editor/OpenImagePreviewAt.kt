/*
 * Opens the image preview over an image group's blocks, starting from initialIndex.
 */
package com.torredex.notes.ui.editor

private class OpenImagePreviewAt(
    val onOpenImagePreview: (List<ImageBlock>, Int) -> Unit,
    val renderItem: EditorRenderItem,
) : Function1<Int, Unit> {
  override fun invoke(initialIndex: Int) {
    // The cast throws unless renderItem is an ImageGroup.
    onOpenImagePreview((renderItem as EditorRenderItem.ImageGroup).blocks, initialIndex)
  }
}
