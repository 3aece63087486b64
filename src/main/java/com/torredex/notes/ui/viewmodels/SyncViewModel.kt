/*
 * Backs the sync settings screen with a single SyncUiState flow that mirrors auth and sync state,
 * together with a count of pending local operations. The init block starts four collectors. One
 * merges five upstream flows into the state, one fills the count at start-up, one recounts on each
 * pending-operation signal, and one turns premium-lapse events into a snackbar message. User
 * actions run in viewModelScope and report failures through snackbarMessage, which stays set until
 * dismissSnackbarMessage clears it.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.sync.SyncCoordinator
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.google_sign_in_failed_code
import ralsara.composeapp.generated.resources.google_sign_in_failed_try_again
import ralsara.composeapp.generated.resources.google_sign_in_setup_error_code_10
import ralsara.composeapp.generated.resources.sign_in_already_in_progress
import ralsara.composeapp.generated.resources.sync_premium_lapsed_signed_out
import org.jetbrains.compose.resources.getString

class SyncViewModel(
    private val syncAuthManager: SyncAuthManager,
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val syncCoordinator: SyncCoordinator
) : ViewModel() {

    /**
     * With one slot of extra buffer, tryEmit succeeds without suspending even when the subscriber
     * is still busy with an earlier request; a further request made while that slot is full is
     * dropped.
     */
    private val _signInRequested = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val signInRequested: SharedFlow<Unit> = _signInRequested.asSharedFlow()

    /**
     * Seeded from the current upstream values so the screen has real data before the combine
     * collector below first runs; isConfigured is derived here the same way as in that collector.
     */
    private val _uiState = MutableStateFlow(
        SyncUiState(
            isConfigured = syncAuthManager.authState.value !is SyncAuthState.Unconfigured,
            authState = syncAuthManager.authState.value,
            profileState = syncAuthManager.profileState.value,
            syncStatus = syncCoordinator.syncStatus.value,
            lastSyncTime = syncCoordinator.lastSyncTime.value,
            lastSyncError = syncCoordinator.lastSyncError.value
        )
    )
    val uiState: StateFlow<SyncUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            combine(
                syncAuthManager.authState,
                syncAuthManager.profileState,
                syncCoordinator.syncStatus,
                syncCoordinator.lastSyncTime,
                syncCoordinator.lastSyncError,
                ::SyncStateTuple
            ).collect { state ->
                _uiState.update {
                    // copy leaves snackbarMessage, isUpdatingUsername and pendingOperationsCount
                    // untouched, because these five flows do not feed them.
                    it.copy(
                        isConfigured = state.authState !is SyncAuthState.Unconfigured,
                        authState = state.authState,
                        profileState = state.profileState,
                        syncStatus = state.syncStatus,
                        lastSyncTime = state.lastSyncTime,
                        lastSyncError = state.lastSyncError
                    )
                }
                // Recounts after every auth or sync change, so a sync that empties the queue also
                // lowers the shown count.
                refreshPendingOperationsCount()
            }
        }

        viewModelScope.launch {
            // Fills the count once at start-up without waiting for any upstream flow to emit.
            refreshPendingOperationsCount()
        }

        // Refresh the count whenever the local pending operations change,
        // not only after sync state transitions.
        viewModelScope.launch {
            localSyncStateRepository.pendingOperationSignal.collect {
                refreshPendingOperationsCount()
            }
        }

        // Tell the user when premium sync has lapsed and they were signed out.
        viewModelScope.launch {
            syncCoordinator.premiumLapsedEvent.collect {
                _uiState.update {
                    it.copy(snackbarMessage = getString(Res.string.sync_premium_lapsed_signed_out))
                }
            }
        }
    }

    fun connectWithGoogle() {
        if (!_uiState.value.isConfigured) return

        viewModelScope.launch {
            // When something collects signInRequested, sign-in is handed to that collector and the
            // auth manager is not called here; the direct call is used only when there are no
            // subscribers.
            if (_signInRequested.subscriptionCount.value > 0) {
                _signInRequested.tryEmit(Unit)
                return@launch
            }

            // Any throwable from starting sign-in becomes a snackbar message; the fixed fallback
            // text appears only when the error has no message.
            runCatching {
                syncAuthManager.signInWithGoogle()
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        snackbarMessage = error.message ?: "Couldn't start sync sign-in"
                    )
                }
            }
        }
    }

    /**
     * The cloud sync action of Settings: signed in, it asks the coordinator for a sync now;
     * otherwise it starts the Google sign-in.
     */
    fun onCloudSyncAction() {
        // Only the Authenticated state triggers a sync. Every other state goes to
        // connectWithGoogle, which does nothing when sync is unconfigured.
        if (_uiState.value.authState is SyncAuthState.Authenticated) {
            syncCoordinator.requestSync()
        } else {
            connectWithGoogle()
        }
    }

    // Shows a readable reason for a failed Google sign-in: a non-blank message
    // from the caller wins, otherwise known status codes map to specific
    // messages and anything else shows its status code.
    fun onGoogleSignInFailed(statusCode: Int, message: String?) {
        // getString is a suspend function, so the lookup runs in a coroutine.
        viewModelScope.launch {
            // Example: code 12500 with message "" counts as blank, so the try-again string is
            // shown. Code 7 with a null message falls to the last branch and formats 7 into the
            // generic text.
            val resolved = when {
                !message.isNullOrBlank() -> message
                statusCode == 10 -> getString(Res.string.google_sign_in_setup_error_code_10)
                statusCode == 12500 -> getString(Res.string.google_sign_in_failed_try_again)
                statusCode == 12502 -> getString(Res.string.sign_in_already_in_progress)
                else -> getString(Res.string.google_sign_in_failed_code, statusCode)
            }
            _uiState.update { it.copy(snackbarMessage = resolved) }
        }
    }

    fun signOut() {
        // Same guard as sign-in: with sync unconfigured there is nothing to sign out of, so the
        // call is a no-op.
        if (!_uiState.value.isConfigured) return

        viewModelScope.launch {
            runCatching {
                syncAuthManager.signOut()
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        snackbarMessage = error.message ?: "Couldn't sign out of sync"
                    )
                }
            }
        }
    }

    fun dismissSnackbarMessage() {
        _uiState.update { it.copy(snackbarMessage = null) }
    }

    fun updateUsername(username: String, onSuccess: () -> Unit) {
        // Example: "  @Alice_1 " is trimmed to "@Alice_1", loses the prefix to become "Alice_1",
        // and ends as "alice_1".
        val normalized = username.trim().removePrefix("@").lowercase()
        // The first character must be a letter or digit, followed by 2–29 letters, digits or
        // underscores, which gives 3–30 in total. "ab" and "_abc" are both rejected.
        val isValid = normalized.matches(Regex("^[a-z0-9][a-z0-9_]{2,29}$"))

        if (!isValid) {
            _uiState.update {
                it.copy(
                    snackbarMessage = "Username must be 3–30 characters using letters, numbers, or underscores."
                )
            }
            return
        }

        // Checked after validation, so invalid input still gets its message while an update is
        // running; a second valid request during an update is ignored without feedback.
        if (_uiState.value.isUpdatingUsername) return

        viewModelScope.launch {
            _uiState.update { it.copy(isUpdatingUsername = true) }
            runCatching {
                syncAuthManager.updateUsername(normalized)
            }.onSuccess { saved ->
                _uiState.update {
                    // The message uses the name returned by the auth manager, not the locally
                    // normalized input.
                    it.copy(
                        isUpdatingUsername = false,
                        snackbarMessage = "Username updated to @$saved"
                    )
                }
                onSuccess()
            }.onFailure { error ->
                val msg = error.message.orEmpty()
                // Server messages are matched case-insensitively on substrings. For example, "Name
                // ALREADY TAKEN" maps to the taken message, a blank message gets the generic text,
                // and anything else is shown as-is.
                val friendly = when {
                    msg.contains("already taken", ignoreCase = true) -> "That username is already taken."
                    msg.contains("reserved", ignoreCase = true) -> "That username is reserved."
                    msg.isBlank() -> "Couldn't update username."
                    else -> msg
                }
                _uiState.update {
                    it.copy(
                        isUpdatingUsername = false,
                        snackbarMessage = friendly
                    )
                }
            }
        }
    }

    /**
     * Counts by loading the whole pending list and taking its size; three different collectors
     * call it, and each call overwrites the previous count.
     */
    private suspend fun refreshPendingOperationsCount() {
        val count = localSyncStateRepository.getPendingOperations().size
        _uiState.update { it.copy(pendingOperationsCount = count) }
    }
}
