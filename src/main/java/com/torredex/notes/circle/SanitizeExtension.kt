package com.torredex.notes.circle

/**
 * Makes a file extension safe for a storage path: " .JPG" becomes "jpg", only letters and digits
 * are kept, and nothing left gives "bin".
 */
internal fun sanitizeExtension(extension: String): String =
    extension.trim()
        .trimStart('.')
        .lowercase()
        .filter { it in 'a'..'z' || it in '0'..'9' }
        .ifBlank { "bin" }
