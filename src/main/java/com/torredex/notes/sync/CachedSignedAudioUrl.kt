package com.torredex.notes.sync

/**
 * Pairs a signed audio url with the millisecond time it stays valid until.
 */
internal data class CachedSignedAudioUrl(
    val url: String,
    val validUntilMillis: Long,
)
