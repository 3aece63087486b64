package com.torredex.notes.circle

/**
 * Reported by CircleRepository.sendNote: how many of the note's image and voice blocks are
 * uploaded so far.
 */
data class CircleSendProgress(
    val uploadedAssets: Int,
    val totalAssets: Int,
)
