/*
 * Carries an imported image's local URI, MIME type and optional aspect ratio.
 */
package com.torredex.notes.ui.editor

data class ImportedDesktopImage(
    val localUri: String,
    val mimeType: String,
    val aspectRatio: Float?
)
