/*
 * Supplies the JVM record-audio permission controller, which always reports the permission as not
 * granted.
 */
package com.torredex.notes.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * remember keeps one controller instance across recompositions of the calling composable.
 */
@Composable
fun rememberRecordAudioPermissionController(): RecordAudioPermissionController = remember { unsupportedRecordAudioPermissionController() }

/**
 * Every callback is a no-op, so granted stays false even after refresh.
 */
private fun unsupportedRecordAudioPermissionController(): RecordAudioPermissionController = RecordAudioPermissionController(
    granted = false,
    shouldShowRationale = false,
    requestPermission = {},
    openAppSettings = {},
    refresh = {}
)
