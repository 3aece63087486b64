/*
 * Gives composables a voice playback controller; here it is always a no-op whose state carries an
 * error.
 */
package com.torredex.notes.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberVoicePlaybackController(filePath: String): VoicePlaybackController {
    // Keyed on filePath, so a new path reruns the block, but the same shared object is returned.
    return remember(filePath) { UnsupportedVoicePlaybackController }
}

private object UnsupportedVoicePlaybackController : VoicePlaybackController {
    override val state = VoicePlaybackState(
        error = "Playback not supported on this platform"
    )

    override fun togglePlayback() = Unit
}
