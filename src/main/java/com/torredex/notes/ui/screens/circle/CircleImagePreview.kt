/*
 * Pairs a list of image blocks with the index to open first.
 */
package com.torredex.notes.ui.screens.circle

import com.torredex.notes.ui.editor.ImageBlock

private data class CircleImagePreview(
    val blocks: List<ImageBlock>,
    val initialIndex: Int,
)
