/*
 * Carries image bytes, MIME hint, extension and SHA-256 hex, as prepareNoteImageUpload builds
 * them.
 */
package com.torredex.notes.sync

data class PreparedNoteImageUpload(
    val bytes: ByteArray,
    val mimeType: String?,
    val fileExtension: String,
    val contentHash: String,
)
