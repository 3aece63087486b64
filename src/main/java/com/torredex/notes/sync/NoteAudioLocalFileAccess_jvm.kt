/*
 * Reads a local audio file named by a URI string on the IO dispatcher and packages its bytes for
 * upload, tagged audio/mp4 with an m4a extension and a SHA-256 hex content hash.
 */
package com.torredex.notes.sync

import java.io.File
import java.net.URI
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun prepareNoteAudioUpload(localFilePath: String): PreparedNoteAudioUpload? =
    withContext(Dispatchers.IO) {
        // A malformed URI, a URI File cannot accept, or a missing file yields null instead of
        // throwing.
        val file =
            runCatching { File(URI(localFilePath)) }
                .getOrNull()
                ?.takeIf { it.exists() }
                ?: return@withContext null
        val bytes = runCatching { file.readBytes() }.getOrNull() ?: return@withContext null
        // A zero-byte file also yields null, so no empty upload is prepared.
        if (bytes.isEmpty()) return@withContext null
        PreparedNoteAudioUpload(
            bytes = bytes,
            mimeType = "audio/mp4",
            fileExtension = "m4a",
            contentHash = sha256Hex(bytes),
        )
    }

private fun sha256Hex(bytes: ByteArray): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
    // The 32 digest bytes become 64 lowercase hex characters, two per byte.
    return digest.joinToString("") { byte -> "%02x".format(byte) }
}
