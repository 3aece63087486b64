package com.torredex.notes

/**
 * A request from outside the navigation graph (a shortcut, a share, a notification or a deep link)
 * that AppNavigation turns into navigation once the graph exists.
 */
sealed interface AppLaunchAction {
    data object QuickAddNote : AppLaunchAction
    data object QuickCircleCheckIn : AppLaunchAction
    data class OpenSavedNote(val noteId: Long) : AppLaunchAction
    data class CreateFromShare(val text: String?, val url: String?) : AppLaunchAction
    data object CreateNote : AppLaunchAction
    data class OpenNote(val noteId: Long) : AppLaunchAction
    data class OpenGroup(val groupId: Long) : AppLaunchAction
    data class OpenCircleInvite(val token: String) : AppLaunchAction
    data class OpenCircleNote(val friendId: String, val noteId: String) : AppLaunchAction
    data object OpenCircleRequests : AppLaunchAction
    data class OpenCircleFriend(val friendId: String) : AppLaunchAction
}
