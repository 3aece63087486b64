/*
 * Supplies UnsupportedVoiceRecorderController as the recorder controller, kept across
 * recompositions by remember.
 */
package com.torredex.notes.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberVoiceRecorderController(): VoiceRecorderController =
    remember { UnsupportedVoiceRecorderController }
