package com.torredex.notes.sync

import kotlinx.serialization.Serializable

/**
 * Serialization reads and writes the property name username as the key.
 */
@Serializable
internal data class UsernameUpdateResult(
    val username: String,
)
