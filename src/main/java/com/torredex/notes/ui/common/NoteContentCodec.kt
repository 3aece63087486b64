/*
 * Converts stored note content to and from lists of editor blocks, and derives plain-text and
 * preview strings from it. Content is stored as a JSON document, or as older HTML that decode
 * falls back to when JSON parsing fails. Every public reader goes through decode, so both formats
 * share the same rules. Writing goes through sanitizeBlocks, which drops empty blocks, so an empty
 * note encodes to an empty string.
 */
package com.torredex.notes.ui.common

import com.torredex.notes.ui.editor.ChecklistBlock
import com.torredex.notes.ui.editor.EditorBlock
import com.torredex.notes.ui.editor.EditorDocument
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.TextBlock
import com.torredex.notes.ui.editor.VoiceBlock
import kotlinx.serialization.json.Json

object NoteContentCodec {
    /**
     * Unknown keys are skipped and each block's subtype is read from its "type" field; default
     * values are always written.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        classDiscriminator = "type"
        encodeDefaults = true
    }

    /**
     * Returns an empty list for blank input; any other text is parsed as JSON first and, on any
     * parse failure, as legacy HTML.
     */
    fun decode(content: String): List<EditorBlock> {
        val trimmed = content.trim()
        if (trimmed.isEmpty()) return emptyList()
        return runCatching {
            json.decodeFromString(EditorDocument.serializer(), trimmed).blocks
        }.getOrElse {
            // Content that isn't a JSON document is treated as legacy HTML.
            decodeLegacyContent(trimmed)
        }
    }

    /**
     * Encoding nothing but blank blocks gives "", which decode maps back to an empty list.
     */
    fun encode(blocks: List<EditorBlock>): String {
        val sanitized = sanitizeBlocks(blocks)
        if (sanitized.isEmpty()) return ""
        return json.encodeToString(
            EditorDocument.serializer(),
            EditorDocument(blocks = sanitized),
        )
    }

    /**
     * Round trip that rewrites legacy HTML as JSON and strips blank blocks.
     */
    fun normalize(content: String): String = encode(decode(content))

    /**
     * Checklist items carry their state, so a checked "milk" becomes "[x] milk"; a checklist item
     * with blank text yields nothing even when checked.
     */
    fun extractPlainText(content: String): String {
        return decode(content)
            .mapNotNull { block ->
                when (block) {
                    is TextBlock -> block.text.trim()
                    is ChecklistBlock -> block.text.trim().takeIf(String::isNotEmpty)?.let { text ->
                        if (block.checked) "[x] $text" else "[ ] $text"
                    }
                    is ImageBlock -> if (block.isDrawing) "Drawing" else "Image"
                    is VoiceBlock -> block.label.ifBlank { "Voice note" }
                }
            }
            .filter(String::isNotBlank)
            .joinToString(separator = "\n")
            .trim()
    }

    /**
     * Checked items are counted rather than shown, and images are left out. With three checked
     * items and an unchecked "eggs", this gives "[ ] eggs" followed by the line
     * completedItemsSummary(3).
     */
    fun extractPreviewText(
        content: String,
        completedItemsSummary: (Int) -> String = ::defaultCompletedItemsSummary,
    ): String {
        var completedItemCount = 0
        val previewLines = decode(content)
            .mapNotNull { block ->
                when (block) {
                    is TextBlock -> block.text.trim()
                    is ChecklistBlock -> {
                        if (block.checked) {
                            completedItemCount += 1
                            null
                        } else {
                            block.text.trim().takeIf(String::isNotEmpty)?.let { text -> "[ ] $text" }
                        }
                    }
                    is ImageBlock -> null
                    is VoiceBlock -> block.label.ifBlank { "Voice note" }
                }
            }
            .filter(String::isNotBlank)
            .toMutableList()

        if (completedItemCount > 0) {
            // The summary always comes last, after every block line.
            previewLines += completedItemsSummary(completedItemCount)
        }

        return previewLines
            .joinToString(separator = "\n")
            .trim()
    }

    /**
     * Uses the same filter as encode, so this is true exactly when encode would give a non-empty
     * string.
     */
    fun hasMeaningfulContent(content: String): Boolean{
        return sanitizeBlocks(decode(content)).isNotEmpty()
    }
    /**
     * Only trailing whitespace is cut from text, so leading indentation survives. A checked
     * checklist item is kept even when its text is blank.
     */
    private fun sanitizeBlocks(blocks: List<EditorBlock>): List<EditorBlock> {
        return blocks.mapNotNull { block ->
            when (block) {
                is TextBlock -> {
                    val normalizedText = block.text.trimEnd()
                    if (normalizedText.isBlank()) null else block.copy(text = normalizedText)
                }
                is ChecklistBlock -> {
                    val normalizedText = block.text.trimEnd()
                    if (normalizedText.isBlank() && !block.checked) {
                        null
                    } else {
                        block.copy(text = normalizedText)
                    }
                }
                is ImageBlock -> block.localUri.trim().takeIf(String::isNotBlank)?.let { uri ->
                    block.copy(localUri = uri)
                }
                is VoiceBlock -> block.localFilePath.trim().takeIf(String::isNotBlank)?.let { path ->
                    block.copy(localFilePath = path)
                }
            }
        }
    }

    /**
     * Blocks are grouped by kind, with text first, then images, then voice, so the legacy order of
     * media within the text is not kept.
     */
    private fun decodeLegacyContent(content: String): List<EditorBlock> {
        val imageBlocks = ImgSrcRegex.findAll(content)
            .map { match -> ImageBlock(localUri = decodeHtmlEntities(match.groupValues[1])) }
            .toList()
        val voiceBlocks = AudioSrcRegex.findAll(content)
            .map { match -> VoiceBlock(localFilePath = decodeHtmlEntities(match.groupValues[1])) }
            .toList()
        // Blank lines split the text into paragraphs, and each paragraph becomes one TextBlock.
        val textBlocks = legacyPlainText(content)
            .split(BlankLineRegex)
            .mapNotNull { section ->
                section.trim()
                    .takeIf(String::isNotEmpty)
                    ?.let { text -> TextBlock(text = text) }
            }

        return textBlocks + imageBlocks + voiceBlocks
    }

    /**
     * Line breaks and block boundaries become newlines before other tags are stripped, so
     * paragraph breaks survive. Entities are decoded after stripping, so an escaped "&lt;b&gt;"
     * stays as literal text.
     */
    private fun legacyPlainText(content: String): String {
        return content
            .replace(HtmlLineBreakRegex, "\n")
            .replace(HtmlBlockBoundaryRegex, "\n")
            .replace(HtmlTagRegex, "")
            .let { decodeHtmlEntities(it) }
            .lines()
            .joinToString(separator = "\n") { line -> line.trimEnd() }
            .replace(MultipleBlankLinesRegex, "\n\n")
            .trim()
    }

    /**
     * "&amp;" is replaced last, so "&amp;lt;" decodes once to "&lt;" and not on to "<".
     */
    private fun decodeHtmlEntities(content: String): String {
        return content
            .replace("&nbsp;", " ")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&amp;", "&")
    }
}
