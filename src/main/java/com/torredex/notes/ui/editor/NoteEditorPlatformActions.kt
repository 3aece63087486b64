/*
 * Bundles the callbacks the note editor calls for picking images, picking voice and saving
 * drawings, along with flags that say which of these the platform supports.
 */
package com.torredex.notes.ui.editor

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize

/**
 * By default every action does nothing, every capability flag is false, and saveDrawing returns
 * null.
 */
class NoteEditorPlatformActions(
    val pickImage: () -> Unit = {},
    val pickVoice: () -> Unit = {},
    val saveDrawing: suspend (
        strokes: List<DrawingStroke>,
        size: IntSize,
        backgroundColor: Color
    ) -> String? = { _, _, _ -> null },
    val canPickImage: Boolean = false,
    val canPickVoice: Boolean = false,
    val canRecordVoice: Boolean = false
)
