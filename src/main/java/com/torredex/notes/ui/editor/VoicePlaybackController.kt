/*
 * Playback contract that exposes a readable state and a single toggle action.
 */
package com.torredex.notes.ui.editor

interface VoicePlaybackController {
    val state: VoicePlaybackState

    fun togglePlayback()
}
