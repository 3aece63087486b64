/*
 * Holds a signed image URL and the epoch millisecond it stays usable until.
 */
package com.torredex.notes.sync

data class PersistedNoteImageUrl(
    val url: String,
    val validUntilMillis: Long,
)
