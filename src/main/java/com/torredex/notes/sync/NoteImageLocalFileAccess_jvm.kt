/*
 * Reads a local image named by a file URI on the IO dispatcher and packages its bytes with the
 * MIME hint, an inferred extension and a SHA-256 hex hash. prepareNoteImageUpload relies on the
 * two private helpers below for the extension and the hash.
 */
package com.torredex.notes.sync

import java.io.File
import java.net.URI
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun prepareNoteImageUpload(
    localUri: String,
    mimeTypeHint: String?,
    isDrawing: Boolean,
): PreparedNoteImageUpload? = withContext(Dispatchers.IO) {
    // A malformed or non-file URI, a read error and a missing file all give null instead of
    // throwing.
    val bytes = runCatching {
        File(URI(localUri)).takeIf(File::exists)?.readBytes()
    }.getOrNull() ?: return@withContext null

    PreparedNoteImageUpload(
        bytes = bytes,
        mimeType = mimeTypeHint,
        fileExtension = inferFileExtension(localUri, mimeTypeHint),
        contentHash = bytes.sha256Hex(),
    )
}

suspend fun getPersistedNoteImageUrl(storageObjectPath: String): PersistedNoteImageUrl? = null

suspend fun persistNoteImageUrl(
    storageObjectPath: String,
    url: String,
    validUntilMillis: Long,
) = Unit

private fun inferFileExtension(localUri: String, mimeTypeHint: String?): String {
    // The MIME subtype wins, so "image/svg+xml" gives "svg". A hint with no slash comes out blank
    // and falls through to the URI.
    val mimeExtension = mimeTypeHint
        ?.substringAfter('/', "")
        ?.substringBefore('+')
        ?.trim()
        ?.lowercase()
        ?.takeIf { it.isNotBlank() }

    if (mimeExtension != null) {
        return mimeExtension
    }

    // Fall back to the extension of the last path segment, ignoring any query string.
    return localUri.substringAfterLast('/', localUri)
        .substringAfterLast('.', "")
        .substringBefore('?')
        .trim()
        .lowercase()
        .ifBlank { "webp" }
}

private fun ByteArray.sha256Hex(): String {
    val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
    // Masking with 0xFF maps negative bytes to 0..255, so each byte prints as two lowercase hex
    // digits, 64 characters in all.
    return digest.digest(this).joinToString(separator = "") { byte ->
        "%02x".format(byte.toInt() and 0xFF)
    }
}
