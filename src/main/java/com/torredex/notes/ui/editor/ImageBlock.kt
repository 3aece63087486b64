/*
 * Holds one editor image block, which kotlinx.serialization writes under the type name "image".
 */
package com.torredex.notes.ui.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id defaults to a freshly created block id when none is given.
 */
@Serializable
@SerialName("image")
data class ImageBlock(
    override val id: String = createEditorBlockId(),
    val localUri: String,
    val mimeType: String? = null,
    val isDrawing: Boolean = false,
    val aspectRatio: Float? = null
) : EditorBlock
