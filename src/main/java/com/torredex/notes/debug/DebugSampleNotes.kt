package com.torredex.notes.debug

import com.torredex.notes.ui.common.encodeNoteBlocks
import com.torredex.notes.ui.editor.ChecklistBlock
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.TextBlock
import com.torredex.notes.ui.editor.VoiceBlock

/**
 * Builds the encoded content of a sample note that contains every editor block type,
 * for quick manual testing.
 */
fun buildAllBlocksSampleContent(): String = encodeNoteBlocks(
    listOf(
        TextBlock(text = "This sample note includes every editor block for quick manual testing."),
        ChecklistBlock(text = "Checklist block", checked = true),
        ImageBlock(
            localUri = "https://picsum.photos/seed/ralsara-all-blocks-1/1200/800",
            mimeType = "image/jpeg",
        ),
        ImageBlock(
            localUri = "https://picsum.photos/seed/ralsara-all-blocks-2/1200/800",
            mimeType = "image/jpeg",
        ),
        VoiceBlock(
            localFilePath = "file:///sample/ralsara/demo-voice-note.m4a",
            durationMs = 27_800,
            label = "Voice memo",
        ),
        TextBlock(
            text = "Use this note to verify list-card previews, image badges, and block rendering in the editor.",
        ),
    ),
)
