package com.torredex.notes.ui.editor

/**
 * Caps recording at 10 minutes for premium users, 30 seconds otherwise.
 */
internal fun maxVoiceRecordingDurationMs(
    isPremium: Boolean,
): Long = if (isPremium) 600_000L else 30_000L
