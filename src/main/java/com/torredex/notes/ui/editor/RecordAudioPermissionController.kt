/*
 * Holds the record-audio permission state, plus callbacks to request the permission, open app
 * settings and re-check it.
 */
package com.torredex.notes.ui.editor

class RecordAudioPermissionController(
    val granted: Boolean,
    val shouldShowRationale: Boolean,
    val requestPermission: () -> Unit,
    val openAppSettings: () -> Unit,
    val refresh: () -> Unit
)
