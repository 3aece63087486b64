/*
 * Immutable snapshot of the sync screen; the defaults describe an unconfigured setup with nothing
 * pending and idle sync.
 */
package com.torredex.notes.ui.viewmodels

import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.sync.SyncProfileState
import com.torredex.notes.sync.SyncStatus

/**
 * The private lastSyncTime and lastSyncError still take part in equals, hashCode, toString and
 * copy, because they are primary constructor properties.
 */
data class SyncUiState(
    val isConfigured: Boolean = false,
    val authState: SyncAuthState = SyncAuthState.Unconfigured,
    val profileState: SyncProfileState = SyncProfileState.Unavailable,
    val pendingOperationsCount: Int = 0,
    val snackbarMessage: String? = null,
    val syncStatus: SyncStatus = SyncStatus.IDLE,
    private val lastSyncTime: Long? = null,
    private val lastSyncError: String? = null,
    val isUpdatingUsername: Boolean = false
)
