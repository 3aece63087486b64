/*
 * A recorder that does nothing: its state stays Idle, and start, stop and cancel have no effect.
 */
package com.torredex.notes.ui.editor

internal object UnsupportedVoiceRecorderController : VoiceRecorderController {
    override val state: VoiceRecorderState = VoiceRecorderState.Idle

    override fun start(maxDurationMs: Long) = Unit

    override fun stop() = Unit

    override fun cancel() = Unit
}
