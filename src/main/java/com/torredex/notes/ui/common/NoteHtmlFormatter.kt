/*
 * Top-level helpers give the UI one entry point for note content. Normalizing, plain-text and
 * preview extraction, meaningful-content checks and block encoding and decoding all pass straight
 * to NoteContentCodec. Image lookups decode the content into editor blocks and read the URIs of
 * the image blocks. Shared case-insensitive regexes for tags, line breaks, closing block tags,
 * media sources and blank lines are kept here as internal values.
 */
package com.torredex.notes.ui.common

import com.torredex.notes.ui.editor.EditorBlock
import com.torredex.notes.ui.editor.ImageBlock

fun normalizeNoteHtml(content: String): String =
    NoteContentCodec.normalize(content)

fun extractPlainTextFromNoteHtml(content: String): String =
    NoteContentCodec.extractPlainText(content)

fun extractPreviewTextFromNoteHtml(
    content: String,
    completedItemsSummary: (Int) -> String,
): String = NoteContentCodec.extractPreviewText(content, completedItemsSummary)

fun hasMeaningfulNoteContent(content: String): Boolean =
    NoteContentCodec.hasMeaningfulContent(content)

fun parseNoteBlocks(content: String): List<EditorBlock> =
    NoteContentCodec.decode(content)

fun encodeNoteBlocks(blocks: List<EditorBlock>): String =
    NoteContentCodec.encode(blocks)

fun deriveLatestImageUri(content: String): String? =
    extractImageUris(content).lastOrNull()

fun countNoteImages(content: String): Int =
    extractImageUris(content).size

/**
 * Keeps block order, trims each URI and drops blank ones, so the count skips images without a
 * usable URI and the latest URI is null when none remain.
 */
private fun extractImageUris(content: String): List<String> =
    parseNoteBlocks(content)
        .filterIsInstance<ImageBlock>()
        .map { it.localUri }
        .map(String::trim)
        .filter(String::isNotBlank)

/**
 * Only a count of exactly 1 drops the plural: 1 gives "1 completed item", while 0 and 2 give
 * "items".
 */
internal fun defaultCompletedItemsSummary(completedCount: Int): String =
    "$completedCount completed item${if (completedCount == 1) "" else "s"}"

internal val ImgSrcRegex = Regex(
    pattern = """<img[^>]+src=["']([^"']+)["'][^>]*>""",
    option = RegexOption.IGNORE_CASE,
)
internal val AudioSrcRegex = Regex(
    pattern = """<audio[^>]+src=["']([^"']+)["'][^>]*>""",
    option = RegexOption.IGNORE_CASE,
)
internal val HtmlTagRegex = Regex("<[^>]*>")
internal val HtmlLineBreakRegex = Regex("""<\s*br\s*/?\s*>""", RegexOption.IGNORE_CASE)
internal val HtmlBlockBoundaryRegex = Regex(
    pattern = """</\s*(p|div|li|blockquote|h[1-6]|ul|ol)\s*>""",
    option = RegexOption.IGNORE_CASE,
)
internal val BlankLineRegex = Regex("""\n\s*\n+""")
internal val MultipleBlankLinesRegex = Regex("""\n{3,}""")
