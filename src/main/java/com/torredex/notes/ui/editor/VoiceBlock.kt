/*
 * Serializable editor block that references a local audio file under the serial name "voice";
 * durationMs defaults to null.
 */
package com.torredex.notes.ui.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("voice")
data class VoiceBlock(
    override val id: String = createEditorBlockId(),
    val localFilePath: String,
    val durationMs: Long? = null,
    val label: String = "Voice note"
) : EditorBlock
