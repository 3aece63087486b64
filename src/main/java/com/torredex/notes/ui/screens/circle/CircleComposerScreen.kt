/*
 * Builds a full-screen editor for writing a note to one friend, with a title field, a block
 * editor, a colour cycler and a Send button that passes the title, the editor blocks and the
 * chosen colour string to onSend. Local state holds the title, the colour index and which sheet is
 * open, while the caller owns the sending flags, the AI prompt and result, and the error text, and
 * hears about changes through callbacks. With an AiWriteGateViewModel, the AI button runs a gate
 * check, and an effect keyed on the gate state turns each outcome into an open sheet before
 * resetting the gate to Idle. While the drawing flag is set, only the drawing canvas is composed.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torredex.notes.ui.components.CreditPackBottomSheet
import com.torredex.notes.ui.components.SignInForAiBottomSheet
import com.torredex.notes.ui.components.UpsellBottomSheet
import com.torredex.notes.ui.editor.BlockEditorActionBar
import com.torredex.notes.ui.editor.BlockNoteEditor
import com.torredex.notes.ui.editor.DrawingCanvasScreen
import com.torredex.notes.ui.editor.EditorBlock
import com.torredex.notes.ui.editor.drawingMimeType
import com.torredex.notes.ui.editor.rememberBlockEditorState
import com.torredex.notes.ui.editor.rememberNoteEditorPlatformActions
import com.torredex.notes.ui.screens.AiAssistPanelOverlay
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.GateState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.ai_access_checking
import org.jetbrains.compose.resources.stringResource

/**
 * Keeps no copy of the caller-owned values: isSending, sendProgress, the AI fields and
 * errorMessage are read as passed on each recomposition, so the caller must update them through
 * its own state in response to the callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CircleComposerScreen(
    friend: CircleFriendSample,
    isSending: Boolean,
    sendProgress: String?,
    aiPrompt: String,
    aiGeneratedText: String?,
    isAiLoading: Boolean,
    aiErrorMessage: String?,
    errorMessage: String?,
    aiGateViewModel: AiWriteGateViewModel?,
    onBackClick: () -> Unit,
    onSend: (title: String, blocks: List<EditorBlock>, color: String?) -> Unit,
    onAiPromptChange: (String) -> Unit,
    onAiGeneratedTextChange: (String) -> Unit,
    onGenerateAi: (String?) -> Unit,
    onClearAi: () -> Unit,
    onDismissError: () -> Unit,
    onOpenPaywall: () -> Unit
) {
    // These five values use rememberSaveable and survive recreation; the three sheet flags and the
    // counted flag below use plain remember, so they reset to false when the screen is recreated.
    var title by rememberSaveable { mutableStateOf("") }
    var showDrawing by rememberSaveable { mutableStateOf(false) }
    var colorIndex by rememberSaveable { mutableIntStateOf(0) }
    var showAiSheet by rememberSaveable { mutableStateOf(false) }
    var useAiNoteContext by rememberSaveable { mutableStateOf(true) }
    var showUpsellSheet by remember { mutableStateOf(false) }
    var showCreditPackSheet by remember { mutableStateOf(false) }
    var showSignInSheet by remember { mutableStateOf(false) }
    var hasCountedCurrentAiResult by remember { mutableStateOf(false) }
    // noteColors and noteColorValues are parallel lists indexed by colorIndex, so both must keep
    // the same length and order; index 0 pairs the theme background with a null value.
    val noteColors = listOf(
        MaterialTheme.colorScheme.background,
        androidx.compose.ui.graphics.Color(0xFFFFF3D6),
        androidx.compose.ui.graphics.Color(0xFFE9E2FF),
        androidx.compose.ui.graphics.Color(0xFFDFF4EE)
    )
    // A null color means the note keeps the default background.
    val noteColorValues = listOf<String?>(null, "#FFF3D6", "#E9E2FF", "#DFF4EE")
    // The single backgroundColor tints the scaffold, the top bar and the action bar together, so
    // they change as one when the palette button cycles.
    val backgroundColor = noteColors[colorIndex]

    // The editor state starts empty; the title typed on this screen lives in the separate title
    // variable and is passed to onSend alongside editorState.blocks.
    val editorState = rememberBlockEditorState(
        noteId = -220L,
        initialTitle = "",
        rawContent = null
    )
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Resolved here because stringResource is composable and cannot be called inside the
    // LaunchedEffect that shows it.
    val aiAccessCheckingMessage = stringResource(Res.string.ai_access_checking)
    // Without a view model the state is fixed at Idle, so the gate effect below never does
    // anything.
    val aiGateState = aiGateViewModel?.gateState ?: GateState.Idle
    // Picked images and voice clips go straight into the editor state at its current position
    // handling, and platform errors become snackbars launched in the screen scope.
    val platformActions = rememberNoteEditorPlatformActions(
        onImagePicked = { uri, mimeType, ratio ->
            editorState.insertImage(localUri = uri, mimeType = mimeType, isDrawing = false, aspectRatio = ratio)
        },
        onVoicePicked = { path, durationMs, label ->
            editorState.insertVoice(localFilePath = path, durationMs = durationMs, label = label)
        },
        onError = { message ->
            scope.launch(
                block = CircleComposerPlatformErrorSnackbar(snackbarHostState, message, null)
                    as suspend CoroutineScope.() -> Unit
            )
        }
    )

    // Keyed on the message, so each new non-null message is shown once; showSnackbar suspends
    // until the snackbar leaves, and only then is onDismissError called, while null returns at
    // once.
    LaunchedEffect(errorMessage) {
        val message = errorMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        onDismissError()
    }

    // Restarts on every gate state change; Loading shows an Indefinite snackbar that stays until a
    // later branch dismisses it or the effect is cancelled by the next state.
    LaunchedEffect(aiGateState) {
        when (aiGateState) {
            GateState.Loading -> {
                snackbarHostState.showSnackbar(
                    message = aiAccessCheckingMessage,
                    actionLabel = null,
                    withDismissAction = false,
                    duration = SnackbarDuration.Indefinite
                )
            }
            // Each outcome branch dismisses the checking snackbar, opens its sheet, then resets to
            // Idle; without the reset, a repeat of the same outcome on a later tap would not
            // change the key and the effect would not run again.
            GateState.Allowed -> {
                snackbarHostState.currentSnackbarData?.dismiss()
                showAiSheet = true
                aiGateViewModel?.resetToIdle()
            }
            GateState.ShowUpsell -> {
                snackbarHostState.currentSnackbarData?.dismiss()
                showUpsellSheet = true
                aiGateViewModel?.resetToIdle()
            }
            GateState.ShowCreditPacks -> {
                snackbarHostState.currentSnackbarData?.dismiss()
                showCreditPackSheet = true
                aiGateViewModel?.resetToIdle()
            }
            GateState.ShowSignIn -> {
                snackbarHostState.currentSnackbarData?.dismiss()
                showSignInSheet = true
                aiGateViewModel?.resetToIdle()
            }
            // The snackbar is shown in the screen's scope: the reset to Idle restarts this effect,
            // which would cancel it there.
            GateState.CheckFailed -> {
                snackbarHostState.currentSnackbarData?.dismiss()
                aiGateViewModel?.resetToIdle()
                scope.launch { snackbarHostState.showSnackbar("Couldn't check your AI credits. Please try again.") }
            }
            // Idle is the resting state set by every reset above and needs no action.
            GateState.Idle -> Unit
        }
    }

    // Each finished AI result is counted once as a consumed write.
    LaunchedEffect(isAiLoading, aiGeneratedText) {
        // Loading clears the flag, and the first non-null result after it is counted. Example:
        // loading true clears the flag; loading false with text "Hi" calls onWriteConsumed and
        // sets it; later edits through onAiGeneratedTextChange change the key, but the set flag
        // stops a second count.
        if (isAiLoading) {
            hasCountedCurrentAiResult = false
        } else if (aiGeneratedText != null && !hasCountedCurrentAiResult) {
            aiGateViewModel?.onWriteConsumed()
            hasCountedCurrentAiResult = true
        }
    }

    // Read during composition so the effect restarts when the message changes; a null view model
    // gives a null key and the effect returns immediately.
    val adRewardMessage = aiGateViewModel?.adRewardMessage
    LaunchedEffect(adRewardMessage) {
        val message = aiGateViewModel?.adRewardMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        // Reached only with a non-null view model, since a null one yields a null message and
        // returns above; clearing the message afterwards stops it from showing again.
        aiGateViewModel.consumeAdRewardMessage()
    }

    // The early return below skips the Scaffold, the AI overlay and every sheet, so drawing mode
    // replaces the whole screen. A saved drawing is inserted as an image marked as a drawing, and
    // a null result from the platform save is turned into an exception.
    if (showDrawing) {
        DrawingCanvasScreen(
            onDismiss = { showDrawing = false },
            onError = { message ->
                scope.launch(
                    block = CircleComposerDrawingErrorSnackbar(snackbarHostState, message, null)
                        as suspend CoroutineScope.() -> Unit
                )
            },
            onDrawingSaved = { uri ->
                editorState.insertImage(localUri = uri, mimeType = drawingMimeType(uri), isDrawing = true)
                showDrawing = false
            },
            saveDrawing = { strokes, size, canvasColor ->
                platformActions.saveDrawing(strokes, size, canvasColor) ?: error("Unable to save drawing.")
            }
        )
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Surface(
                        shape = CircleShape,
                        color = friend.avatarColor.copy(alpha = 0.14f)
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Shows only the text before the first space, so "Ana María López"
                            // becomes "To Ana"; a name without a space is shown whole.
                            Text(
                                text = "To ${friend.name.substringBefore(' ')}",
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { if (aiGateViewModel == null) showAiSheet = true else aiGateViewModel.onWriteWithAiTapped() }) {
                        Icon(Icons.Outlined.AutoAwesome, contentDescription = "AI")
                    }
                    IconButton(onClick = { colorIndex = (colorIndex + 1) % noteColors.size }) {
                        Icon(Icons.Filled.Palette, contentDescription = "Change note color")
                    }
                    TextButton(
                        onClick = {
                            onSend(title, editorState.blocks, noteColorValues[colorIndex])
                        },
                        enabled = !isSending && (title.isNotBlank() || editorState.hasMeaningfulContent())
                    ) {
                        // The button is disabled while sending and otherwise enabled once the
                        // title is non-blank or the editor has meaningful content; during sending
                        // a small spinner replaces the label.
                        if (isSending) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        } else {
                            Text("Send", fontWeight = FontWeight.Bold)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor)
            )
        },
        bottomBar = {
                BlockEditorActionBar(
                    state = editorState,
                    actions = platformActions,
                    onDrawingTool = { showDrawing = true },
                    onVoiceTool = platformActions.pickVoice,
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = backgroundColor
                )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = backgroundColor
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(top = 8.dp)
        ) {
            BasicTextField(
                value = title,
                onValueChange = { value ->
                    title = value
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp, vertical = 12.dp),
                textStyle = MaterialTheme.typography.headlineLarge.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                ),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The placeholder is drawn only while the title is blank, including
                        // whitespace-only titles.
                        if (title.isBlank()) {
                            Text(
                                text = "Note title",
                                style = MaterialTheme.typography.headlineLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f)
                            )
                        }
                        // Drawn after the placeholder so the editable text and cursor sit on top
                        // of it.
                        innerTextField()
                    }
                }
            )

            // A non-null sendProgress from the caller replaces the fixed hint line during sending.
            Text(
                text = sendProgress ?: "This will be sent as an Circle note",
                modifier = Modifier.padding(horizontal = 18.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Collapsing and selection are turned off here by passing empty sets and a toggle
            // callback that does nothing.
            BlockNoteEditor(
                state = editorState,
                placeholder = "Start writing for ${friend.name.substringBefore(' ')}\u2026",
                collapsedBlockIds = emptySet(),
                selectedBlockIds = emptySet(),
                onToggleBlockCollapse = { _, _ -> },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 10.dp)
            )
        }
    }

    // Composed after the Scaffold so it draws above it, with visibility driven by showAiSheet.
    // Generate sends the editor's plain text when the context toggle is on and an empty string
    // when off, never null. Insert appends the result and Replace swaps the text for it; both,
    // like Dismiss, clear the AI state through onClearAi and close the panel, so an unused result
    // is discarded.
    AiAssistPanelOverlay(
        show = showAiSheet,
        prompt = aiPrompt,
        generatedText = aiGeneratedText,
        isLoading = isAiLoading,
        errorMessage = aiErrorMessage,
        writesRemaining = aiGateViewModel?.writesRemaining,
        hasNoteContext = editorState.hasMeaningfulContent(),
        useNoteContext = useAiNoteContext,
        onUseNoteContextChange = { useAiNoteContext = it },
        onPromptChange = onAiPromptChange,
        onGeneratedTextChange = onAiGeneratedTextChange,
        onGenerate = { onGenerateAi(if (useAiNoteContext) editorState.plainTextContent() else "") },
        onInsert = {
            editorState.appendGeneratedText(aiGeneratedText.orEmpty())
            onClearAi()
            showAiSheet = false
        },
        onReplace = {
            editorState.replaceTextWithGenerated(aiGeneratedText.orEmpty())
            onClearAi()
            showAiSheet = false
        },
        onDismiss = { onClearAi(); showAiSheet = false }
    )
    // Going premium closes the sheet before opening the paywall; an ad reward is forwarded to the
    // view model, whose reward message is then shown by the effect above.
    if (showUpsellSheet) {
        UpsellBottomSheet(
            onDismiss = { showUpsellSheet = false },
            onGoPremium = { showUpsellSheet = false; onOpenPaywall() },
            onAdRewarded = { aiGateViewModel?.onAdRewarded() }
        )
    }
    // A completed purchase only triggers a snackbar; the sheet closes through its own onDismiss.
    if (showCreditPackSheet) {
        CreditPackBottomSheet(
            premiumResetAt = aiGateViewModel?.premiumResetAt,
            onDismiss = { showCreditPackSheet = false },
            onPurchaseCompleted = {
                scope.launch(
                    block = CircleComposerPurchaseSnackbar(snackbarHostState, null)
                        as suspend CoroutineScope.() -> Unit
                )
            }
        )
    }
    // After sign-in the sheet closes and the gate check starts again, so the user moves on to the
    // AI panel or to whichever sheet the new outcome selects.
    if (showSignInSheet) {
        SignInForAiBottomSheet(
            onDismiss = { showSignInSheet = false },
            onSignedIn = {
                showSignInSheet = false
                aiGateViewModel?.onWriteWithAiTapped()
            }
        )
    }
}
