/*
 * Bundles five sync values (auth, profile, status, last sync time and error) into one internal
 * value.
 */
package com.torredex.notes.ui.viewmodels

import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.sync.SyncProfileState
import com.torredex.notes.sync.SyncStatus

internal data class SyncStateTuple(
    val authState: SyncAuthState,
    val profileState: SyncProfileState,
    val syncStatus: SyncStatus,
    val lastSyncTime: Long?,
    val lastSyncError: String?
)
