/*
 * Serializable editor block, tagged "checklist", holding one item's text and checked state, with a
 * freshly generated id by default.
 */
package com.torredex.notes.ui.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("checklist")
data class ChecklistBlock(
    override val id: String = createEditorBlockId(),
    val text: String = "",
    val checked: Boolean = false,
) : EditorBlock
