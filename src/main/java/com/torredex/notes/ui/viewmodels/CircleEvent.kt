package com.torredex.notes.ui.viewmodels

/**
 * One-shot outcomes from friend actions.
 */
sealed interface CircleEvent {

    /** A note was sent to a friend. */
    data class NoteSent(val friendId: String, val noteId: String) : CircleEvent

    /** An incoming request was handled. */
    data class RequestHandled(val accepted: Boolean, val friendId: String) : CircleEvent

    /** A friend was removed. */
    data class FriendRemoved(val friendId: String) : CircleEvent
}
