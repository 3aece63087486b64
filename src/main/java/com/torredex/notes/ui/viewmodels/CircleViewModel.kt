/*
 * Drives the friend-circle screens by wrapping CircleRepository calls and one SarvamTextEnhancer
 * call in viewModelScope coroutines. Results are folded into a single immutable CircleUiState held
 * in a StateFlow, while one-off outcomes such as a sent note or a removed friend go out through
 * the events SharedFlow. Most plain loads go through launchLoading, which brackets the work with
 * isLoading and turns any failure into errorMessage. Sending a note, sending a friend request and
 * AI generation each have their own busy flag, which also blocks a second call while the first is
 * still running.
 */
package com.torredex.notes.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torredex.notes.ai.SarvamTextEnhancer
import com.torredex.notes.circle.CircleRepository
import com.torredex.notes.ui.editor.EditorBlock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CircleViewModel(
    private val repository: CircleRepository,
    private val sarvamTextEnhancer: SarvamTextEnhancer,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CircleUiState())
    val uiState: StateFlow<CircleUiState> = _uiState.asStateFlow()
    /**
     * There is no replay, so an event emitted while nobody collects is lost. The buffer of 4 lets
     * emit return without waiting on a slow collector until four events are pending.
     */
    private val _events = MutableSharedFlow<CircleEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<CircleEvent> = _events.asSharedFlow()
    /**
     * Holds the current AI generation so a new request or clearAiAssistant can cancel it.
     */
    private var aiJob: Job? = null

    fun loadHome() = launchLoading {
        val friends = repository.listFriends()
        val requests = repository.listRequests()
        // Both lists are applied in one update after both calls return, so if the second call
        // fails neither list changes.
        _uiState.update { it.copy(friends = friends, requests = requests) }
    }

    fun loadRequests() = launchLoading {
        _uiState.update { it.copy(requests = repository.listRequests()) }
    }

    fun loadConversation(friendId: String) = launchLoading {
        val friends = repository.listFriends()
        val received = repository.listNotes(friendId, "received")
        val sent = repository.listNotes(friendId, "sent")
        // The friend list is refreshed together with both note directions, so the conversation
        // header can resolve friendId against current data.
        _uiState.update { it.copy(friends = friends, receivedNotes = received, sentNotes = sent) }
    }

    fun createInvite() = launchLoading {
        _uiState.update { it.copy(invite = repository.createInvite()) }
    }

    fun regenerateInvite() = launchLoading {
        _uiState.update { it.copy(invite = repository.regenerateInvite()) }
    }

    fun resolveInvite(token: String) = launchLoading {
        _uiState.update { it.copy(inviteResolution = repository.resolveInvite(token)) }
    }

    /**
     * Skips launchLoading, so isLoading is untouched and only errorMessage reports a failure.
     */
    fun respondToRequest(requestId: String, accept: Boolean) {
        viewModelScope.launch {
            runCatching { repository.respondToRequest(requestId, accept) }
                .onSuccess { response ->
                    _uiState.update { state ->
                        val requests = if (accept) {
                            // An accepted request leaves the pending list, while a rejected one
                            // stays and is marked "rejected".
                            state.requests.filterNot { it.requestId == requestId }
                        } else {
                            state.requests.map {
                                if (it.requestId == requestId) it.copy(status = "rejected") else it
                            }
                        }
                        // An open invite resolution for the same request is kept in step with the
                        // list, so the invite screen shows the final state without reloading.
                        val resolution = state.inviteResolution?.let {
                            if (it.requestId == requestId) {
                                it.copy(state = if (accept) "accepted" else "rejected")
                            } else {
                                it
                            }
                        }
                        state.copy(requests = requests, inviteResolution = resolution)
                    }
                    // Emitted only after the state update, so collectors see the already updated
                    // lists.
                    _events.emit(CircleEvent.RequestHandled(accept, response.friendId))
                }
                .onFailure(::showError)
        }
    }

    fun removeFriend(friendId: String) {
        viewModelScope.launch {
            runCatching { repository.removeFriend(friendId) }
                .onSuccess {
                    _uiState.update { state ->
                        state.copy(friends = state.friends.filterNot { it.friendId == friendId })
                    }
                    _events.emit(CircleEvent.FriendRemoved(friendId))
                }
                .onFailure(::showError)
        }
    }

    fun sendFriendRequestByUsername(username: String) {
        // This guard is read before the coroutine sets the flag, so it only blocks a request while
        // an earlier one is still marked as sending.
        if (_uiState.value.isSendingFriendRequest) return
        viewModelScope.launch {
            _uiState.update {
                // Clearing the previous result and error first means the UI never shows a stale
                // outcome next to the new spinner.
                it.copy(isSendingFriendRequest = true, usernameRequestResult = null, errorMessage = null)
            }
            runCatching { repository.sendFriendRequestByUsername(username) }
                .onSuccess { response ->
                    _uiState.update {
                        it.copy(
                            usernameRequestResult = response,
                            isSendingFriendRequest = false,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isSendingFriendRequest = false) }
                    showError(error)
                }
        }
    }

    /**
     * Lets the UI consume the username result once it has been shown, so it is not shown again.
     */
    fun clearUsernameRequestResult() {
        _uiState.update { it.copy(usernameRequestResult = null) }
    }

    fun sendNote(friendId: String, title: String, blocks: List<EditorBlock>, color: String?) {
        // Ignores repeat taps while a send is running.
        if (_uiState.value.isSending) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSending = true, sendProgress = "Preparing note…", errorMessage = null) }
            runCatching {
                // The callback can run many times during upload and rewrites only sendProgress.
                // For example, totalAssets 3 with uploadedAssets 1 gives "Uploading 1/3…", and a
                // note with no assets gives "Sending…".
                repository.sendNote(friendId, title, blocks, color) { progress ->
                    _uiState.update {
                        it.copy(
                            sendProgress = if (progress.totalAssets == 0) "Sending…"
                            else "Uploading ${progress.uploadedAssets}/${progress.totalAssets}…",
                        )
                    }
                }
            }.onSuccess { noteId ->
                _uiState.update { it.copy(isSending = false, sendProgress = null) }
                _events.emit(CircleEvent.NoteSent(friendId, noteId))
            }.onFailure { error ->
                _uiState.update { it.copy(isSending = false, sendProgress = null) }
                showError(error)
            }
        }
    }

    fun loadNote(noteId: String, direction: String) = launchLoading {
        // Any direction other than the exact string "received" is passed on as false.
        _uiState.update { it.copy(selectedNote = repository.getNote(noteId, direction == "received")) }
    }

    fun dismissError() = _uiState.update { it.copy(errorMessage = null) }

    fun updateAiPrompt(value: String) = _uiState.update { it.copy(aiPrompt = value) }

    fun updateAiGeneratedText(value: String) =
        _uiState.update { it.copy(aiGeneratedText = value) }

    fun generateAiContent(noteContext: String) {
        // The prompt is trimmed before use, and a blank prompt or a generation already in progress
        // makes the call do nothing.
        val prompt = _uiState.value.aiPrompt.trim()
        if (prompt.isBlank() || _uiState.value.isAiLoading) return
        aiJob?.cancel()
        aiJob = viewModelScope.launch {
            _uiState.update {
                // Clearing the earlier text and error before the request keeps an old answer from
                // showing while the new one loads.
                it.copy(aiGeneratedText = null, isAiLoading = true, aiErrorMessage = null)
            }
            try {
                val generated = sarvamTextEnhancer.generateNoteText(
                    request = prompt,
                    noteContext = noteContext,
                )
                _uiState.update {
                    it.copy(aiGeneratedText = generated, isAiLoading = false)
                }
            } catch (exception: CancellationException) {
                // Cancellation from a new request or from clearAiAssistant is rethrown so it ends
                // the coroutine quietly instead of showing up as aiErrorMessage.
                throw exception
            } catch (exception: Exception) {
                _uiState.update {
                    it.copy(
                        isAiLoading = false,
                        aiErrorMessage = exception.message ?: "AI couldn't create that content",
                    )
                }
            }
        }
    }

    /**
     * Cancelling first makes the running generation rethrow instead of writing its result over the
     * fields reset below.
     */
    fun clearAiAssistant() {
        aiJob?.cancel()
        aiJob = null
        _uiState.update {
            it.copy(aiPrompt = "", aiGeneratedText = null, isAiLoading = false, aiErrorMessage = null)
        }
    }

    /**
     * Every caller shares the single isLoading flag, which goes back to false whether the block
     * succeeds or fails.
     */
    private fun launchLoading(block: suspend () -> Unit) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(isLoading = true, errorMessage = null)
            }
            runCatching { block() }.onFailure(::showError)
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Only errorMessage is set, so the caller's own busy flags must be reset separately, as the
     * send paths do.
     */
    private fun showError(error: Throwable) {
        _uiState.update { it.copy(errorMessage = error.message ?: "Circle couldn't complete that action") }
    }
}
