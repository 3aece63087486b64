/*
 * Serializable editor block holding plain text, written under the serial name "text".
 */
package com.torredex.notes.ui.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("text")
data class TextBlock(
    override val id: String = createEditorBlockId(),
    val text: String = ""
) : EditorBlock
