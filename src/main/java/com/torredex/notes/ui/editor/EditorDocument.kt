/*
 * Serializable root of a note: a format version that defaults to 1, plus ordered blocks.
 */
package com.torredex.notes.ui.editor

import kotlinx.serialization.Serializable

@Serializable
data class EditorDocument(
    val version: Int = 1,
    val blocks: List<EditorBlock> = emptyList(),
)
