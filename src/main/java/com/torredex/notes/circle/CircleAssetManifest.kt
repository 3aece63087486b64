/*
 * Immutable value that pairs a block id with one asset's type, storage path, MIME type, byte size
 * and content hash.
 */
package com.torredex.notes.circle

/**
 * Data-class equality compares all six fields, including contentHash.
 */
internal data class CircleAssetManifest(
    val blockId: String,
    val assetType: String,
    val storagePath: String,
    val mimeType: String,
    val byteSize: Long,
    val contentHash: String,
)
