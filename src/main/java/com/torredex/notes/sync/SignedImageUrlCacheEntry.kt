/*
 * Pairs a signed image URL with the millisecond time it stays valid until.
 */
package com.torredex.notes.sync

internal data class SignedImageUrlCacheEntry(
    val url: String,
    val validUntilMillis: Long,
)
