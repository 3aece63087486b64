/*
 * Starts the desktop notes app and runs its windows. `main` goes on only when
 * `DesktopSingleInstance.acquire` reports a primary instance. It then forwards its own deep-link
 * arguments and, after the app exits, unregisters the protocol handler. `runApp` builds one
 * undecorated main window that scales its content density to the window size and shows either the
 * app or a mandatory login screen, depending on `SyncAuthManager` state. Extra note editor windows
 * come from the state list `noteWindows`: `openNoteWindow` adds to it, each window's close path
 * removes from it, and signing out empties it.
 */
package com.torredex.notes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowScope
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.torredex.notes.data.ColorThemeMode
import com.torredex.notes.data.PreferencesManager
import com.torredex.notes.data.ThemeMode
import com.torredex.notes.di.initCoil
import com.torredex.notes.di.initKoin
import com.torredex.notes.subscription.SubscriptionStatus
import com.torredex.notes.sync.DesktopDeepLinks
import com.torredex.notes.sync.DesktopProtocolRegistrar
import com.torredex.notes.sync.DesktopSingleInstance
import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.ui.screens.DesktopMandatoryLoginScreen
import com.torredex.notes.ui.screens.NoteEditorScreen
import com.torredex.notes.ui.sync.SyncGoogleSignInEffect
import com.torredex.notes.ui.theme.RalsaRaTheme
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.NoteDetailViewModel
import com.torredex.notes.ui.viewmodels.SubscriptionViewModel
import com.torredex.notes.ui.viewmodels.SyncViewModel
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.KoinContext
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import kotlin.math.pow

fun main(args: Array<String>) {
    // `acquire` receives the arguments together with `DesktopDeepLinks::emit`, and a false result
    // ends `main` at once, so only the primary instance builds any UI.
    val isPrimaryInstance = DesktopSingleInstance.acquire(args, DesktopDeepLinks::emit)
    if (!isPrimaryInstance) return
    // The primary instance sends its own launch arguments through the same `emit` path, keeping
    // only those that `isDeepLink` accepts.
    args.filter(DesktopSingleInstance::isDeepLink).forEach(DesktopDeepLinks::emit)
    // The `finally` runs `unregisterIfOwnedByCurrentProcess` both when `application` returns
    // normally and when `runApp` throws.
    try {
        runApp()
    } finally {
        DesktopProtocolRegistrar.unregisterIfOwnedByCurrentProcess()
    }
}

private fun runApp() {
    // Coil and Koin are set up before `application` because `koinInject` and `koinViewModel` are
    // called inside the composition below.
    initCoil()
    initKoin()

    application {
        val initialWidth = 1440.dp
        val initialHeight = 900.dp
        // The minimums are used both as AWT pixel counts for `window.minimumSize` and as the base
        // of the larger floor that the resize listener enforces.
        val minWidth = 1100.dp
        val minHeight = 740.dp

        // Because this is a snapshot state list, adding or removing an entry recomposes
        // `application` and so opens or closes the matching note window.
        val noteWindows = remember { mutableStateListOf<DesktopNoteWindow>() }
        // New notes get negative window ids so they never clash with the ids of existing notes.
        var nextNewNoteWindowId by remember { mutableStateOf(-1L) }
        val syncAuthManager: SyncAuthManager = koinInject()
        val authState by syncAuthManager.authState.collectAsState()
        val isAuthenticated = authState is SyncAuthState.Authenticated

        // Keyed on `isAuthenticated`, this effect reruns only when the flag flips; a change to
        // false empties the list so that no note windows survive a sign-out.
        LaunchedEffect(isAuthenticated) {
            if (!isAuthenticated) {
                noteWindows.clear()
            }
        }

        // Remembered once, so `App` always receives the same lambda. A positive id opens at most
        // one window per note: calling it twice with 5 yields a single entry with windowId 5. Any
        // other id opens a fresh blank editor each time with noteId 0, so two calls give windowIds
        // -1 and -2.
        val openNoteWindow: (Long) -> Unit =
            remember {
                { noteId: Long ->
                    if (noteId > 0L) {
                        if (noteWindows.none { note -> note.noteId == noteId }) {
                            noteWindows.add(DesktopNoteWindow(windowId = noteId, noteId = noteId))
                        }
                    } else {
                        noteWindows.add(DesktopNoteWindow(windowId = nextNewNoteWindowId, noteId = 0L))
                        nextNewNoteWindowId -= 1L
                    }
                }
            }

        val windowState = rememberWindowState(
            width = initialWidth,
            height = initialHeight
        )
        var isMaximized by remember { mutableStateOf(false) }
        // Both viewport values start at 1f, the value of `1.dp`, and are later overwritten with
        // pixel sizes by the listener and by `onSizeChanged`.
        var viewportWidthPx by remember { mutableStateOf(1.dp.value) }
        var viewportHeightPx by remember { mutableStateOf(1.dp.value) }

        Window(
            onCloseRequest = { exitApplication() },
            state = windowState,
            title = "RalsaRa",
            undecorated = true,
            transparent = false,
            resizable = true
        ) {
            // This runs on every recomposition of the window content and sets the AWT minimum to
            // 1100 by 740 pixels, taking the dp numbers as plain pixels.
            window.minimumSize = java.awt.Dimension(
                minWidth.value.toInt(),
                minHeight.value.toInt()
            )

            // Collects deep links for as long as the main window is composed. A URI that
            // `DesktopSyncDeepLink.parse` rejects by throwing, or that yields null, is skipped.
            // Each accepted route posts one native sync notification, whose body text is the only
            // part that depends on PAIR versus CONNECT.
            LaunchedEffect(Unit) {
                DesktopDeepLinks.links.collect { uri ->
                    val route = runCatching { DesktopSyncDeepLink.parse(uri) }.getOrNull()
                        ?: return@collect
                    val strings = AppStrings.current()
                    val accent = when (route.type) {
                        DesktopSyncDeepLinkType.PAIR -> NativeToneAccent
                        DesktopSyncDeepLinkType.CONNECT -> NativeToneAccent
                    }
                    val tone = when (route.type) {
                        DesktopSyncDeepLinkType.PAIR -> NativeToneSuccess
                        DesktopSyncDeepLinkType.CONNECT -> NativeToneSuccess
                    }
                    NOTIFICATION_SYSTEM.notify(
                        NativeNotification(
                            title = strings.syncTitle,
                            body = when (route.type) {
                                DesktopSyncDeepLinkType.PAIR ->
                                    strings.pairingDeepLinkReceived
                                DesktopSyncDeepLinkType.CONNECT ->
                                    strings.connectDeepLinkReceived
                            },
                            icon = NativeNotificationIcon.SYNC,
                            accent = accent,
                            tone = tone,
                        )
                    )
                }
            }

            // Resize listener
            DisposableEffect(Unit) {
                // On each AWT resize this refreshes the maximized flag and takes the viewport from
                // the whole window, clamped to at least 1. While the window floats, it then grows
                // the window to at least 1132 wide (1100 + 32) and 810 high (740 + 32 + 38).
                // Because of `maxOf`, a window already that large keeps its size.
                val listener = object : java.awt.event.ComponentAdapter() {
                    override fun componentResized(e: java.awt.event.ComponentEvent) {
                        isMaximized = windowState.placement == WindowPlacement.Maximized
                        viewportWidthPx = window.width.toFloat().coerceAtLeast(1f)
                        viewportHeightPx = window.height.toFloat().coerceAtLeast(1f)

                        if (!isMaximized) {
                            window.setSize(
                                maxOf(
                                    window.width,
                                    (minWidth.value + 32).toInt()
                                ),
                                maxOf(
                                    window.height,
                                    (minHeight.value + 32 + 38).toInt() // + titlebar height
                                )
                            )
                        }
                    }

                    // A move changes no sizes, so here only the maximized flag is refreshed from
                    // `windowState.placement`.
                    override fun componentMoved(e: java.awt.event.ComponentEvent) {
                        isMaximized = windowState.placement == WindowPlacement.Maximized
                    }
                }

                window.addComponentListener(listener)

                // Removing the listener on dispose stops it from writing to this composition's
                // state after the window is gone.
                onDispose {
                    window.removeComponentListener(listener)
                }
            }

            // Each axis ratio to the 1440×900 start size is clamped to 0.72–1.35 before the
            // geometric mean is taken. At 1440×900 the scale is 1. At 2160×900 the width ratio 1.5
            // clamps to 1.35, giving √1.35 ≈ 1.16. At 720×450 both ratios clamp to 0.72, giving
            // 0.72.
            val windowScale = remember(viewportWidthPx, viewportHeightPx) {
                val width = (viewportWidthPx / initialWidth.value).coerceIn(0.72f, 1.35f)
                val height = (viewportHeightPx / initialHeight.value).coerceIn(0.72f, 1.35f)
                (width * height).pow(0.5f).coerceIn(0.72f, 1.35f)
            }

            DesktopWindowTheme {
                // Replacing `LocalDensity` with `Density(windowScale)` multiplies every dp and sp
                // inside by `windowScale` instead of the screen density, with fontScale left at
                // its default of 1.
                CompositionLocalProvider(LocalDensity provides Density(windowScale)) {
                    // `os.name` is read on each recomposition; on macOS the custom title bar and
                    // its divider are left out even though the window is undecorated.
                    val isMac = System.getProperty("os.name").contains("Mac", ignoreCase = true)

                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(MaterialTheme.colorScheme.background)
                    ) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // Custom title bar with window drag support
                            if (!isMac) {
                                // Minimize goes straight to the AWT window, the maximize button
                                // toggles between Maximized and Floating placement, and close ends
                                // the whole application.
                                NativeTitleBar(
                                    isMaximized = isMaximized,
                                    backgroundColor = MaterialTheme.colorScheme.background,
                                    onMinimize = { window.isMinimized = true },
                                    onMaximize = {
                                        if (windowState.placement == WindowPlacement.Maximized) {
                                            windowState.placement = WindowPlacement.Floating
                                        } else {
                                            windowState.placement = WindowPlacement.Maximized
                                        }
                                    },
                                    onClose = { exitApplication() }
                                )
                                // Divider under the title bar
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(1.dp)
                                        .background(BorderColor)
                                )
                            }

                            // Main app content
                            Box(
                                modifier = Modifier.fillMaxSize()
                                    .onSizeChanged { size ->
                                        isMaximized = windowState.placement == WindowPlacement.Maximized
                                        // This writes the same viewport state as the AWT listener,
                                        // but measures only the content box below the title bar,
                                        // so whichever event came last sets the scale.
                                        viewportWidthPx = size.width.toFloat().coerceAtLeast(1f)
                                        viewportHeightPx = size.height.toFloat().coerceAtLeast(1f)
                                    }
                            ) {
                                // Authentication alone decides between the app and the login
                                // screen; `App` gets `openNoteWindow` so it can open editor
                                // windows.
                                if (isAuthenticated) {
                                    App(onOpenNote = openNoteWindow)
                                } else {
                                    // The sync view model is obtained only in the signed-out
                                    // branch, which the Google sign-in effect and the login button
                                    // need.
                                    val syncViewModel: SyncViewModel = koinViewModel()
                                    val syncUiState by syncViewModel.uiState.collectAsState()
                                    SyncGoogleSignInEffect(syncViewModel)
                                    // Loading shows while the state is Initializing, and the
                                    // Google button is hidden only when Unconfigured. The message
                                    // prefers the view model's snackbar text, then an Error's
                                    // message, then the fixed Unconfigured text, and otherwise is
                                    // null.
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
                                // Placed last in the Box, the notification host draws above both
                                // the app and the login screen.
                                DesktopNotificationHost()
                            }
                        }
                    }
                }
            }
        }

        // Note windows are composed only while signed in, which also covers the frame before the
        // clearing effect runs.
        if (isAuthenticated) {
            // `key(windowId)` ties each window's remembered state to its id, so closing one window
            // does not hand its state to the next entry in the list.
            noteWindows.forEach { noteWindow ->
                key(noteWindow.windowId) {
                    // Each note window opens in the bottom-right corner of the screen at 620×760
                    // dp, with its own state remembered under its key.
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
                    // Closing removes the entry by data-class equality, and because window ids are
                    // unique that is exactly this window. Leaving the list ends this `Window`'s
                    // composition.
                    val onClose: () -> Unit = remember(noteWindow) { { noteWindows.remove(noteWindow) } }
                    Window(
                        onCloseRequest = onClose,
                        state = noteWindowState,
                        title = title,
                        undecorated = false,
                    ) {
                        // Runs once per window when it first appears, bringing it in front of the
                        // main window and giving it focus.
                        LaunchedEffect(Unit) {
                            window.toFront()
                            window.requestFocus()
                        }
                        // The editor's back action closes the window by the same removal as the
                        // title-bar close.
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

/**
 * Resolves dark mode from the saved preference, using DARK and LIQUID until the preference flows
 * first emit; SYSTEM follows the OS setting.
 */
@Composable
private fun DesktopWindowTheme(content: @Composable () -> Unit) {
    val preferencesManager: PreferencesManager = koinInject()
    val themeMode by preferencesManager.themeMode.collectAsState(initial = ThemeMode.DARK)
    val colorTheme by preferencesManager.colorTheme.collectAsState(initial = ColorThemeMode.LIQUID)
    val isDarkTheme = when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }

    RalsaRaTheme(
        darkTheme = isDarkTheme,
        colorTheme = colorTheme,
        content = content,
    )
}

/**
 * Builds the editor for one note window inside its own `KoinContext`, with the same theme
 * resolution as the main window plus the saved language. The view model is created with `noteId`
 * as a parameter, and 0 is passed for a new note.
 */
@Composable
private fun DesktopNoteWindowContent(noteId: Long, onClose: () -> Unit) {
    KoinContext {
        val preferencesManager: PreferencesManager = koinInject()
        val themeMode by preferencesManager.themeMode.collectAsState(initial = ThemeMode.DARK)
        val colorTheme by preferencesManager.colorTheme.collectAsState(initial = ColorThemeMode.LIQUID)
        // The language stays null until the preference flow first emits, so `ApplyAppLanguage` is
        // skipped until then; `collectLatest` always keeps the newest code.
        val languageCode = produceState<String?>(initialValue = null, preferencesManager) {
            preferencesManager.language.collectLatest { value = it }
        }.value
        val isDarkTheme = when (themeMode) {
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
            ThemeMode.SYSTEM -> isSystemInDarkTheme()
        }

        // Apply language
        languageCode?.let {
            ApplyAppLanguage(it)
        }

        RalsaRaTheme(isDarkTheme, colorTheme) {
            val noteDetailViewModel: NoteDetailViewModel = koinViewModel { parametersOf(noteId) }
            val aiWriteGateViewModel: AiWriteGateViewModel = koinViewModel()
            val subscriptionViewModel: SubscriptionViewModel = koinViewModel()
            // Until the view model emits, the editor sees isPremium = false.
            val subscriptionStatus by subscriptionViewModel.subscriptionStatus.collectAsState(
                initial = SubscriptionStatus(isPremium = false),
            )
            NoteEditorScreen(
                viewModel = noteDetailViewModel,
                aiGateViewModel = aiWriteGateViewModel,
                onBack = onClose,
                subscriptionStatus = subscriptionStatus,
                noteId = noteId,
            )
        }
    }
}

/**
 * The bar is 38 dp tall, matching the 38 added to the resize floor. The draggable title area takes
 * all width left by `weight(1f)`, which pushes the three 46 dp control buttons to the right edge.
 */
@Composable
private fun WindowScope.NativeTitleBar(
    isMaximized: Boolean,
    backgroundColor: Color,
    onMinimize: () -> Unit,
    onMaximize: () -> Unit,
    onClose: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp)
            .background(backgroundColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        WindowDraggableArea(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(backgroundColor),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundColor)
                        .padding(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The title takes the theme's colour for text on the bar's background, at 88% alpha.
                    Text(
                        text = "RalsaRa",
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.88f),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }

        WindowControlButton(
            icon = MainSingletons.minimizeIcon,
            onClick = onMinimize,
        )

        // The icon and its content description both follow `isMaximized`: the exit icon reads
        // "Restore", and the enter icon reads "Maximize".
        WindowControlButton(
            icon = { Icon(if (isMaximized) Icons.Default.FullscreenExit else Icons.Default.Fullscreen, contentDescription = if (isMaximized) "Restore" else "Maximize", modifier = Modifier.size(15.dp), tint = Color.Gray) },
            onClick = onMaximize,
        )

        WindowControlButton(
            icon = MainSingletons.closeIcon,
            onClick = onClose,
            closeButton = true,
        )
    }
}

/**
 * Hover is tracked with pointer Enter and Exit events, and it tints the close button red and the
 * others a faint white. Both the Box and the inner 38 dp `IconButton` call `onClick`, so a click
 * in the box's margins around the button still acts.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun WindowControlButton(
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
    closeButton: Boolean = false,
) {
    var hovered by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(width = 46.dp, height = 38.dp)
            .background(
                when {
                    closeButton && hovered -> CloseHover
                    hovered -> ControlHover
                    else -> Color.Transparent
                },
            )
            .onPointerEvent(PointerEventType.Enter) { hovered = true }
            .onPointerEvent(PointerEventType.Exit) { hovered = false }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        LocalContentColor.current.let {
            androidx.compose.material3.ProvideTextStyle(value = MaterialTheme.typography.labelMedium) {
                androidx.compose.material3.Surface(color = Color.Transparent) {
                    androidx.compose.material3.IconButton(onClick = onClick, modifier = Modifier.size(38.dp)) {
                        icon()
                    }
                }
            }
        }
    }
}

/**
 * The border and the hover tint are the same 8% white in every theme, while `CloseHover` is an
 * opaque ARGB colour.
 */
private val BorderColor = Color.White.copy(alpha = 0.08f)
private val ControlHover = Color.White.copy(alpha = 0.08f)
private val CloseHover = Color(0xFFE81123)

/**
 * One open note window. A new note has noteId 0 and a negative windowId of its own.
 */
private data class DesktopNoteWindow(val windowId: Long, val noteId: Long)
