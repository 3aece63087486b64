/*
 * Models the recorder as a closed set of four phases, so a when over VoiceRecorderState needs no
 * else branch; only Finished carries a file path.
 */
package com.torredex.notes.ui.editor

sealed interface VoiceRecorderState {
    data object Idle : VoiceRecorderState

    data class Recording(
        val elapsedMs: Long,
        val maxDurationMs: Long,
    ) : VoiceRecorderState

    data class Finished(
        val filePath: String,
        val durationMs: Long,
    ) : VoiceRecorderState

    data class Failed(
        val message: String,
    ) : VoiceRecorderState
}
