/*
 * Records one stored asset linked to a block, including its byte size.
 */
package com.torredex.notes.circle

import kotlinx.serialization.Serializable

/**
 * A generated serializer encodes and decodes all five properties.
 */
@Serializable
data class CircleNoteAsset(
    val blockId: String,
    val assetType: String,
    val storagePath: String,
    val mimeType: String,
    val byteSize: Long
)
