package com.torredex.notes.sync

import kotlinx.serialization.Serializable

/**
 * Private, so only this file can use it; serialization reads and writes the property name username
 * as the key.
 */
@Serializable
private data class UsernameUpdateResult(
    val username: String,
)
