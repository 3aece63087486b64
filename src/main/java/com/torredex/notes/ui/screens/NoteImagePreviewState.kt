/*
 * Holds the image blocks to preview and the index shown first.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.ui.editor.ImageBlock

internal data class NoteImagePreviewState(
    val blocks: List<ImageBlock>,
    val initialIndex: Int
)
