package com.torredex.notes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Minimize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState

import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.screens.DesktopMandatoryLoginScreen
import com.torredex.notes.ui.sync.SyncGoogleSignInEffect
import com.torredex.notes.ui.viewmodels.SyncViewModel

import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

internal object ComposableSingletonsMainKt {
    @JvmField
    val lambda942637438: @Composable ApplicationScope.() -> Unit =
        application@{
            DesktopWindowTheme {
                val noteWindows = remember { mutableStateListOf<DesktopNoteWindow>() }
                // New notes get negative window ids so they never clash with the ids of existing notes.
                var nextNewNoteWindowId by remember { mutableStateOf(-1L) }
                // Keyed on the application scope so the exit callback follows the current scope.
                val exitApp = remember(this@application) { this@application::exitApplication }
                val syncAuthManager: SyncAuthManager = koinInject()
                val authState by syncAuthManager.authState.collectAsState()
                val isAuthenticated = authState is SyncAuthState.Authenticated

                // Signing out drops every open note window, so signing back in starts with none
                // open, not the windows from the previous session.
                LaunchedEffect(isAuthenticated) {
                    if (!isAuthenticated) {
                        noteWindows.clear()
                    }
                }

                // A positive id opens that note at most once. Zero or below opens a new blank
                // note, each with its own window id: the first gets -1, the next -2, and so on.
                val openNoteWindow: (Long) -> Unit =
                    remember {
                        { noteId: Long ->
                            if (noteId > 0L) {
                                // Asking again for a note that already has a window adds nothing,
                                // and the existing window is not brought forward.
                                if (noteWindows.none { note -> note.noteId == noteId }) {
                                    noteWindows.add(DesktopNoteWindow(windowId = noteId, noteId = noteId))
                                }
                            } else {
                                noteWindows.add(DesktopNoteWindow(windowId = nextNewNoteWindowId, noteId = 0L))
                                nextNewNoteWindowId -= 1L
                            }
                        }
                    }

                val windowState =
                    rememberWindowState(
                        position = WindowPosition(Alignment.BottomEnd),
                        width = 1100.dp,
                        height = 720.dp,
                    )

                // With no system decoration, the rounded clip and border below form the window's
                // outline. NativeTitleBar provides the minimize, maximize and close controls.
                // Closing this window exits the whole application, note windows included.
                Window(
                    onCloseRequest = exitApp,
                    state = windowState,
                    title = "RalsaRa",
                    undecorated = true,
                    transparent = true,
                ) {
                    val isMaximized = windowState.placement == WindowPlacement.Maximized
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(12.dp))
                                .background(MaterialTheme.colorScheme.background)
                                .border(1.dp, BorderColor, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            val onMinimize =
                                remember(windowState) {
                                    { windowState.isMinimized = true }
                                }
                            // Keyed on isMaximized so the toggle reads the current placement.
                            // Without the key, the lambda would keep the first value and always
                            // set the same placement.
                            val onMaximize =
                                remember(windowState, isMaximized) {
                                    { windowState.placement = if (isMaximized) WindowPlacement.Floating else WindowPlacement.Maximized }
                                }

                            NativeTitleBar(
                                windowScope = this@Window,
                                isMaximized = isMaximized,
                                backgroundColor = MaterialTheme.colorScheme.background,
                                onMinimize = onMinimize,
                                onMaximize = onMaximize,
                                onClose = exitApp,
                            )

                            // weight(1f) gives the content all the height left under the title
                            // bar.
                            Box(
                                modifier = Modifier.weight(1f).fillMaxWidth(),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                if (isAuthenticated) {
                                    App(onOpenNoteWindow = openNoteWindow)
                                } else {
                                    // The sync view model is only requested while signed out.
                                    val syncViewModel: SyncViewModel = koinViewModel()
                                    val syncUiState by syncViewModel.uiState.collectAsState()
                                    SyncGoogleSignInEffect(syncViewModel)
                                    // A pending snackbar message takes priority over any message
                                    // derived from the auth state. The Google button is hidden
                                    // only when sign-in is unconfigured.
                                    DesktopMandatoryLoginScreen(
                                        isLoading = authState is SyncAuthState.Initializing,
                                        showGoogleSignInButton = authState !is SyncAuthState.Unconfigured,
                                        message =
                                            syncUiState.snackbarMessage
                                                ?: when (val auth = authState) {
                                                    is SyncAuthState.Error -> auth.message
                                                    SyncAuthState.Unconfigured -> "Sign-in is not configured for this desktop build."
                                                    else -> null
                                                },
                                        onGoogleSignInClick = syncViewModel::connectWithGoogle,
                                    )
                                }
                            }
                        }
                    }
                }

                // Note windows are only composed while signed in, on top of being cleared when
                // sign-in is lost.
                if (isAuthenticated) {
                    noteWindows.forEach { noteWindow ->
                        key(noteWindow.windowId) {
                            val noteWindowState =
                                rememberWindowState(
                                    position = WindowPosition(Alignment.BottomEnd),
                                    width = 620.dp,
                                    height = 760.dp,
                                )
                            val title =
                                if (noteWindow.noteId > 0L) {
                                    "RalsaRa - Note ${noteWindow.noteId}"
                                } else {
                                    "RalsaRa - New Note"
                                }
                            val onClose: () -> Unit = remember(noteWindow) { { noteWindows.remove(noteWindow) } }
                            Window(
                                onCloseRequest = onClose,
                                state = noteWindowState,
                                title = title,
                                undecorated = false,
                            ) {
                                // Runs once per window, so a newly opened note window comes to the
                                // front with focus. Later recompositions do not steal focus again.
                                LaunchedEffect(Unit) {
                                    window.toFront()
                                    window.requestFocus()
                                }
                                // Closing from inside the note removes the same list entry as the
                                // window's close button, which disposes the window.
                                DesktopNoteWindowContent(
                                    noteId = noteWindow.noteId,
                                    onClose = { noteWindows.remove(noteWindow) },
                                )
                            }
                        }
                    }
                }
            }
        }

    @JvmField
    val lambda801973365: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Minimize,
            contentDescription = "Minimize",
            modifier = Modifier.size(15.dp),
            tint = Color.Gray,
        )
    }

    @JvmField
    val lambda235266557: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(15.dp),
            tint = Color.Gray,
        )
    }
}
