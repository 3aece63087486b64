package com.torredex.notes.ui.navigation

import kotlinx.serialization.Serializable

sealed interface Screen {
    @Serializable data object Home : Screen
    /**
     * Browse() with no argument carries a null groupId. query and intent are applied when the
     * route opens: a search text, and NewGroupedNote to create a note in the group.
     */
    @Serializable data class Browse(
        val groupId: Long? = null,
        val query: String? = null,
        val intent: String? = null,
    ) : Screen {
        // Kept as a string: route arguments need a NavType, and strings have one built in.
        object Intent {
            const val NewGroupedNote = "NewGroupedNote"
        }
    }
    @Serializable data object Calendar : Screen
    // Circles screens.
    @Serializable data object CircleHome : Screen
    /**
     * initialTab is a plain string that defaults to "received" when none is given.
     */
    @Serializable data class CircleFriend(val friendId: String, val initialTab: String = "received") : Screen
    @Serializable data object CircleRequests : Screen
    @Serializable data object CircleAddFriend : Screen
    // Preview of a circle invite, identified by its token.
    @Serializable data class CircleInvitePreview(val token: String) : Screen
    @Serializable data class CircleCompose(val friendId: String) : Screen
    // Reader for one circle note; direction tells which side of the conversation it came from.
    @Serializable data class CircleNotePreview(val friendId: String, val noteId: String, val direction: String) : Screen
    @Serializable data object Archived : Screen
    /**
     * Both detail screens default their id to 0.
     */
    @Serializable data class NoteDetail(val noteId: Long = 0) : Screen
    @Serializable data class TaskDetail(val taskId: Long = 0) : Screen
    @Serializable data object Settings : Screen
    @Serializable data object Profile : Screen
    @Serializable data object PremiumActive : Screen
    @Serializable data object Paywall : Screen
    @Serializable data object Onboarding : Screen
    @Serializable data object Personalization : Screen
    @Serializable data object AiUsage : Screen
}
