package com.torredex.notes.ui.navigation

import androidx.compose.animation.SharedTransitionScope
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

// Registers the app destinations on the NavGraphBuilder; each destination's content
// is provided by its own screen function.
private fun NavGraphBuilder.addAppDestinations(
    navController: NavHostController,
    onOpenNote: (noteId: String) -> Unit,
    sharedTransitionScope: SharedTransitionScope,
) {
    composable<Screen.CircleHome> {
        circleHomeScreen(navController, this, it)
    }

    composable<Screen.CircleFriend> {
        circleFriendScreen(navController, this, it)
    }

    composable<Screen.CircleRequests> {
        circleRequestsScreen(navController, this, it)
    }

    composable<Screen.CircleAddFriend> {
        circleAddFriendScreen(navController, this, it)
    }

    composable<Screen.CircleInvitePreview> {
        circleInvitePreviewScreen(navController, this, it)
    }

    composable<Screen.CircleCompose> {
        circleComposeScreen(navController, this, it)
    }

    composable<Screen.CircleNotePreview> {
        circleNotePreviewScreen(navController, this, it)
    }

    composable<Screen.Settings> {
        settingsScreen(navController, this, it)
    }

    composable<Screen.Profile> {
        profileScreen(navController, this, it)
    }

    composable<Screen.PremiumActive> {
        premiumActiveScreen(navController, this, it)
    }

    composable<Screen.AiUsage> {
        aiUsageScreen(navController, this, it)
    }

}
