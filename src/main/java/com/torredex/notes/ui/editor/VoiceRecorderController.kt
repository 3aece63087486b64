/*
 * Recorder contract whose start takes a duration cap, plus the cap chosen by premium status.
 */
package com.torredex.notes.ui.editor

interface VoiceRecorderController {
    val state: VoiceRecorderState

    fun start(maxDurationMs: Long)

    fun stop()

    fun cancel()
}
/**
 * Premium gets 600,000 ms (10 minutes); everyone else gets 30,000 ms (30 seconds).
 */
internal fun maxVoiceRecordingDurationMs(
    isPremium: Boolean,
): Long = if (isPremium) 600_000L else 30_000L
