/*
 * Immutable playback snapshot: flags, position and duration in milliseconds, and an optional error
 * message.
 */
package com.torredex.notes.ui.editor

data class VoicePlaybackState(
    val isPlaying: Boolean = false,
    val isLoading: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val error: String? = null
)
