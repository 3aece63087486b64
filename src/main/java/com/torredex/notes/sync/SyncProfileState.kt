/*
 * Models a profile's state: unavailable, loading, loaded with a profile, or failed with a message.
 */
package com.torredex.notes.sync

sealed interface SyncProfileState {
    data object Unavailable : SyncProfileState
    data object Loading : SyncProfileState
    data class Loaded(val profile: SyncUserProfile) : SyncProfileState
    data class Error(val message: String) : SyncProfileState
}
