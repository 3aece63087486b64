/*
 * One SyncMetadata row: a text value under key, with update time.
 */
package com.torredex.notes.database

data class SyncMetadata(
    val key: String,
    val value_: String,
    val updatedAt: Long,
)
