package com.torredex.notes.ui.editor

interface VoiceRecorderController {
    val state: VoiceRecorderState

    /**
     * The unsupported controller ignores maxDurationMs along with every other call.
     */
    fun start(maxDurationMs: Long)

    fun stop()

    fun cancel()
}
