/*
 * Holds one snapshot of the circle screen's data, loading flags, errors and AI output as read-only
 * properties, so a change is made by creating a new instance, for example through the generated
 * copy().
 */
package com.torredex.notes.ui.viewmodels

import com.torredex.notes.circle.CircleFriend
import com.torredex.notes.circle.CircleFriendRequest
import com.torredex.notes.circle.CircleInvite
import com.torredex.notes.circle.CircleInviteResolution
import com.torredex.notes.circle.CircleNoteDetail
import com.torredex.notes.circle.CircleNoteSummary
import com.torredex.notes.circle.CircleUsernameRequestResult

/**
 * Every property has a default (false, an empty list, null or a blank prompt), so CircleUiState()
 * with no arguments is a state with nothing loaded, nothing selected and no error shown.
 */
data class CircleUiState(
    val isLoading: Boolean = false,
    val friends: List<CircleFriend> = emptyList(),
    val requests:     List<CircleFriendRequest> = emptyList(),
    val receivedNotes: List<CircleNoteSummary>  = emptyList(),
    val sentNotes:     List<CircleNoteSummary>  = emptyList(),
    val invite: CircleInvite? = null,
    val inviteResolution: CircleInviteResolution? = null,
    val usernameRequestResult: CircleUsernameRequestResult? = null,
    val isSendingFriendRequest: Boolean = false,

    // Note detail view
    val selectedNote: CircleNoteDetail? = null,

    // Sending
    val isSending: Boolean = false,

    val sendProgress: String? = null,

    // Errors
    val errorMessage: String? = null,

    // AI
    val aiPrompt: String = "",
    val aiGeneratedText: String? = null,
    val isAiLoading: Boolean = false,
    val aiErrorMessage: String? = null
)
