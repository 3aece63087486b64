/*
 * Common serializable base for editor blocks, each carrying a string id.
 */
package com.torredex.notes.ui.editor

import kotlinx.serialization.Serializable

@Serializable
sealed interface EditorBlock {
    val id: String
}
