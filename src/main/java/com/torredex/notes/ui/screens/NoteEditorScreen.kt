/*
 * Composes the note editor from the NoteDetailViewModel state and a block editor state that is
 * kept in step with it. The stored body is pushed into the blocks, and every change to the blocks
 * is sent back to the view model. Local flags open the colour, group, reminder, delete, preview
 * and AI sheets. The AI button goes through AiWriteGateViewModel first, and the gate's result
 * decides which sheet appears. The drawing canvas takes over the whole screen while it is open.
 * Pending autosaves are flushed on back and on leaving, unless the note was just deleted.
 */
package com.torredex.notes.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.torredex.notes.ui.common.formatDateTime
import com.torredex.notes.subscription.SubscriptionStatus
import com.torredex.notes.ui.components.CreditPackBottomSheet
import com.torredex.notes.ui.components.LiquidButton
import com.torredex.notes.ui.components.LiquidButtonType
import com.torredex.notes.ui.components.LiquidModalBottomSheet
import com.torredex.notes.ui.components.ReminderPickerSheet
import com.torredex.notes.ui.components.SignInForAiBottomSheet
import com.torredex.notes.ui.components.UpsellBottomSheet
import com.torredex.notes.ui.editor.BlockEditorActionBar
import com.torredex.notes.ui.editor.BlockNoteEditor
import com.torredex.notes.ui.editor.DrawingCanvasScreen
import com.torredex.notes.ui.editor.VoiceRecorderState
import com.torredex.notes.ui.editor.drawingMimeType
import com.torredex.notes.ui.editor.maxVoiceRecordingDurationMs
import com.torredex.notes.ui.editor.rememberBlockEditorState
import com.torredex.notes.ui.editor.rememberNoteEditorPlatformActions
import com.torredex.notes.ui.editor.rememberRecordAudioPermissionController
import com.torredex.notes.ui.editor.rememberVoiceRecorderController
import com.torredex.notes.ui.navigation.NoteSharedElementKey
import com.torredex.notes.ui.theme.adaptForDarkMode
import com.torredex.notes.ui.utils.NoteImage
import com.torredex.notes.ui.viewmodels.AiWriteGateViewModel
import com.torredex.notes.ui.viewmodels.GateState
import com.torredex.notes.ui.viewmodels.NoteDetailViewModel
import kotlinx.coroutines.launch

/**
 * Note colours offered by the colour sheet; null keeps the theme background.
 */
private val noteColorValues = listOf<String?>(null, "#FFF3D6", "#E9E2FF", "#DFF4EE", "#FFE2E2", "#DDEBFF")

/**
 * Reads a "#RRGGBB" note colour; anything else gives null.
 */
private fun parseNoteColor(value: String?): Color? =
    value?.removePrefix("#")?.takeIf { it.length == 6 }?.toLongOrNull(16)?.let { Color(0xFF000000 or it) }

/**
 * Edits one note: title, block body, colour, group, reminder, AI writing and deletion. Edits are
 * handed to the view model, which autosaves them; leaving the screen saves at once.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalSharedTransitionApi::class)
@Composable
fun NoteEditorScreen(
    viewModel: NoteDetailViewModel,
    aiGateViewModel: AiWriteGateViewModel,
    onBack: () -> Unit,
    subscriptionStatus: SubscriptionStatus,
    noteId: Long,
    onOpenPaywall: () -> Unit = {},
    sharedTransitionScope: SharedTransitionScope? = null,
    animatedVisibilityScope: AnimatedVisibilityScope? = null,
) {
    // Every read of uiState below comes from this collected value, so any change in the view
    // model's state recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val note = uiState.note
    // The block state is keyed on noteId and built from the note as it is at that moment. While
    // the note is still loading (null), it starts with an empty title and no content, and the
    // effect below fills it in once the note arrives.
    val editorState = rememberBlockEditorState(
        noteId = noteId,
        initialTitle = note?.title.orEmpty(),
        rawContent = note?.content,
        legacyImageUri = note?.imageUri,
    )
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var showDrawing by remember { mutableStateOf(false) }
    var showColorSheet by remember { mutableStateOf(false) }
    var showGroupSheet by remember { mutableStateOf(false) }
    var showReminderSheet by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showMoreMenu by remember { mutableStateOf(false) }
    var showAiSheet by remember { mutableStateOf(false) }
    var useAiNoteContext by remember { mutableStateOf(true) }
    var showUpsellSheet by remember { mutableStateOf(false) }
    var showCreditPackSheet by remember { mutableStateOf(false) }
    var showSignInSheet by remember { mutableStateOf(false) }
    // This flag makes sure each finished AI draft is counted once as a consumed write, even though
    // the effect that counts it runs again on later changes.
    var hasCountedCurrentAiResult by remember { mutableStateOf(false) }
    var imagePreview by remember { mutableStateOf<NoteImagePreviewState?>(null) }
    // This is set just before a delete, so the dispose step does not save the deleted note back.
    var isDeleted by remember { mutableStateOf(false) }

    // The colour is parsed from "#RRGGBB". For example, "#FFF3D6" loses its "#", has six
    // characters, parses as hex 0xFFF3D6 and is OR-ed with the opaque alpha 0xFF000000, which
    // gives 0xFFFFF3D6. "#FFF" is only three characters and gives null, as do null or non-hex
    // values, and then the theme background is used instead.
    val noteColor = parseNoteColor(note?.color)?.adaptForDarkMode()
    val backgroundColor = noteColor ?: MaterialTheme.colorScheme.background
    // Each message is launched in the screen's scope, so non-suspending callers can post it.
    // SnackbarHostState shows queued messages one after another.
    val showMessage: (String) -> Unit = { message -> scope.launch { snackbarHostState.showSnackbar(message) } }

    // Picked images and voice files are inserted into the blocks straight away; platform errors
    // appear as snackbars. Picked images pass false as the third argument, while drawings pass
    // true.
    val platformActions = rememberNoteEditorPlatformActions(
        onImagePicked = { uri, mimeType, aspectRatio ->
            editorState.insertImage(uri, mimeType, false, aspectRatio)
        },
        onVoicePicked = { path, durationMs, label ->
            editorState.insertVoice(path, durationMs, label)
        },
        onError = showMessage,
    )
    val recordAudioPermission = rememberRecordAudioPermissionController()
    val voiceRecorder = rememberVoiceRecorderController()
    val voiceRecorderState = voiceRecorder.state

    // The stored note (loaded or saved) flows into the blocks; an unchanged body keeps the blocks.
    LaunchedEffect(note?.content, note?.imageUri) {
        // The effect runs again only when the stored body or image changes, and a note that has
        // not loaded yet is skipped.
        val current = note ?: return@LaunchedEffect
        editorState.syncFromExternal(current.content, current.imageUri)
    }
    // Every edit of the blocks is handed to the view model, which ignores unchanged content.
    LaunchedEffect(editorState) {
        // snapshotFlow emits when the pair of content and image differs from the last emission.
        // Because the effect is keyed on editorState, a new note id starts a new collector.
        snapshotFlow { editorState.persistableContent() to editorState.primaryImageUri() }
            .collect { (content, imageUri) -> viewModel.updateEditorSnapshot(content, imageUri) }
    }
    // Leaving the screen saves any edit still waiting for autosave. isDeleted stops a note deleted
    // from this screen from being written again.
    DisposableEffect(viewModel) {
        onDispose {
            if (!isDeleted) viewModel.flushPendingAutosave()
        }
    }
    // Dismissing the error clears it, so the effect runs again with null and returns. A later
    // error therefore triggers it again, even if its text is the same.
    LaunchedEffect(uiState.error) {
        val message = uiState.error ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        viewModel.dismissError()
    }
    // Keyed on the recorder state, so each new state is handled once: a finished recording becomes
    // a voice block labelled "Voice note", and a failure becomes a snackbar.
    LaunchedEffect(voiceRecorderState) {
        when (voiceRecorderState) {
            is VoiceRecorderState.Finished -> editorState.insertVoice(
                voiceRecorderState.filePath,
                voiceRecorderState.durationMs,
                "Voice note",
            )
            is VoiceRecorderState.Failed -> snackbarHostState.showSnackbar(voiceRecorderState.message)
            else -> Unit
        }
    }

    // Each finished gate state opens its sheet and resets the gate to Idle.
    val aiGateState = aiGateViewModel.gateState
    LaunchedEffect(aiGateState) {
        when (aiGateState) {
            // Resetting to Idle changes the key again, so the next tap can run this effect even
            // when the gate gives the same result as before. openAiAssistant runs before the sheet
            // is shown.
            GateState.Allowed -> {
                viewModel.openAiAssistant()
                showAiSheet = true
                aiGateViewModel.resetToIdle()
            }
            GateState.ShowUpsell -> {
                showUpsellSheet = true
                aiGateViewModel.resetToIdle()
            }
            GateState.ShowCreditPacks -> {
                showCreditPackSheet = true
                aiGateViewModel.resetToIdle()
            }
            GateState.ShowSignIn -> {
                showSignInSheet = true
                aiGateViewModel.resetToIdle()
            }
            GateState.CheckFailed -> {
                aiGateViewModel.resetToIdle()
                // In the screen's scope: the reset restarts this effect, which would cancel it.
                scope.launch { snackbarHostState.showSnackbar("Couldn't check your AI credits. Please try again.") }
            }
            GateState.Loading, GateState.Idle -> Unit
        }
    }
    // Each finished AI draft counts once as a consumed write.
    LaunchedEffect(uiState.isEnhancing, uiState.aiGeneratedText) {
        // Trace: a request sets isEnhancing, which clears the flag. The result then arrives with
        // isEnhancing false and text present, so it is counted once and the flag is set. Editing
        // the draft afterwards changes the text key, but the set flag stops a second count.
        if (uiState.isEnhancing) {
            hasCountedCurrentAiResult = false
        } else if (uiState.aiGeneratedText != null && !hasCountedCurrentAiResult) {
            aiGateViewModel.onWriteConsumed()
            hasCountedCurrentAiResult = true
        }
    }
    val adRewardMessage = aiGateViewModel.adRewardMessage
    // The reward message is shown once and then consumed, which clears it so it does not show
    // again.
    LaunchedEffect(adRewardMessage) {
        val message = adRewardMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        aiGateViewModel.consumeAdRewardMessage()
    }

    // While drawing, the early return leaves out the scaffold and all sheets, but the effects
    // above stay active. A null result from saveDrawing becomes an IllegalStateException with this
    // message.
    if (showDrawing) {
        DrawingCanvasScreen(
            onDismiss = { showDrawing = false },
            onError = showMessage,
            onDrawingSaved = { uri ->
                editorState.insertImage(uri, drawingMimeType(uri), true)
                showDrawing = false
            },
            saveDrawing = { strokes, size, canvasColor ->
                platformActions.saveDrawing(strokes, size, canvasColor) ?: error("Unable to save drawing.")
            },
        )
        return
    }

    // Shared bounds are applied only when both scopes are present and the id is positive. The key
    // must match the one used on the other side of the transition for the container to animate.
    val sharedModifier = if (sharedTransitionScope != null && animatedVisibilityScope != null && noteId > 0L) {
        with(sharedTransitionScope) {
            Modifier.sharedBounds(
                sharedContentState = rememberSharedContentState(key = NoteSharedElementKey.Container(noteId)),
                animatedVisibilityScope = animatedVisibilityScope,
            )
        }
    } else {
        Modifier
    }

    // One background colour is used for the container, the top bar and the action bar, so the note
    // colour fills the whole screen.
    Scaffold(
        modifier = Modifier.fillMaxSize().then(sharedModifier),
        containerColor = backgroundColor,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(
                        onClick = {
                            viewModel.flushPendingAutosave()
                            onBack()
                        },
                        content = NoteEditorScreenSingletons.backIcon,
                    )
                },
                actions = {
                    IconButton(onClick = aiGateViewModel::onWriteWithAiTapped, content = NoteEditorScreenSingletons.aiIcon)
                    IconButton(onClick = { showReminderSheet = true }) {
                        Icon(Icons.Rounded.Alarm, contentDescription = "Reminder")
                    }
                    IconButton(onClick = { showGroupSheet = true }) {
                        Icon(Icons.Rounded.Folder, contentDescription = "Groups")
                    }
                    Box {
                        // The box anchors the dropdown to the more button. Choosing delete closes
                        // the menu and opens the confirmation dialog.
                        IconButton(onClick = { showMoreMenu = true }, content = NoteEditorScreenSingletons.moreIcon)
                        DropdownMenu(expanded = showMoreMenu, onDismissRequest = { showMoreMenu = false }) {
                            DropdownMenuItem(
                                text = NoteEditorScreenSingletons.deleteText,
                                leadingIcon = NoteEditorScreenSingletons.deleteIcon,
                                onClick = {
                                    showMoreMenu = false
                                    showDeleteDialog = true
                                },
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor),
            )
        },
        bottomBar = {
            BlockEditorActionBar(
                state = editorState,
                actions = platformActions,
                onDrawingTool = { showDrawing = true },
                onVoiceTool = {
                    if (recordAudioPermission.granted) {
                        // The longest allowed recording depends on the premium status.
                        voiceRecorder.start(maxVoiceRecordingDurationMs(subscriptionStatus.isPremium))
                    } else {
                        // Without the permission, the tap only asks for it and shows the message;
                        // recording starts only on a later tap once the permission is granted.
                        recordAudioPermission.requestPermission()
                        showMessage("Voice notes can't be recorded on this device.")
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                containerColor = backgroundColor,
                onColorTool = { showColorSheet = true },
            )
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The title is read from the view model's note and every keystroke goes to
            // updateTitle, so the field always shows what the view model holds.
            val title = note?.title.orEmpty()
            BasicTextField(
                value = title,
                onValueChange = viewModel::updateTitle,
                textStyle = MaterialTheme.typography.headlineLarge.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                ),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp),
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder is drawn before innerTextField, so the cursor appears on
                        // top of it. It shows only while the title is empty.
                        if (title.isEmpty()) {
                            Text(
                                text = "Title",
                                style = MaterialTheme.typography.headlineLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f),
                            )
                        }
                        innerTextField()
                    }
                },
            )
            // Each chip appears only when a group is assigned or a reminder is set; tapping a chip
            // opens the matching sheet.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(horizontal = 18.dp),
            ) {
                uiState.assignedGroup?.let { group ->
                    AssistChip(
                        onClick = { showGroupSheet = true },
                        label = { Text(group.name) },
                        leadingIcon = { Icon(Icons.Rounded.Folder, contentDescription = null, modifier = Modifier.size(18.dp)) },
                    )
                }
                uiState.reminderTimeMs?.let { reminderTimeMs ->
                    AssistChip(
                        onClick = { showReminderSheet = true },
                        label = { Text(formatDateTime(reminderTimeMs)) },
                        leadingIcon = { Icon(Icons.Rounded.Alarm, contentDescription = null, modifier = Modifier.size(18.dp)) },
                    )
                }
            }
            // weight(1f) gives the block editor all the height left below the title and the chips.
            BlockNoteEditor(
                state = editorState,
                placeholder = "Start writing\u2026",
                uploadingImageBlockIds = uiState.uploadingImageBlockIds,
                uploadingAudioBlockIds = uiState.uploadingAudioBlockIds,
                onOpenImagePreview = { blocks, index -> imagePreview = NoteImagePreviewState(blocks, index) },
                modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 10.dp),
            )
        }
    }

    if (showColorSheet) {
        LiquidModalBottomSheet(onDismissRequest = { showColorSheet = false }) {
            Text(
                text = "Note colour",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // A null value is drawn as the surface colour. Selection compares the stored
                // string exactly, so a note without a colour marks the first swatch. Tapping a
                // swatch updates the colour, and the sheet stays open.
                noteColorValues.forEach { value ->
                    val swatch = parseNoteColor(value) ?: MaterialTheme.colorScheme.surface
                    val selected = note?.color == value
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .size(44.dp)
                            .background(swatch, CircleShape)
                            .border(
                                width = if (selected) 3.dp else 1.dp,
                                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                                shape = CircleShape,
                            )
                            .clickable { viewModel.updateColor(value) },
                    ) {
                        if (selected) Icon(Icons.Rounded.Check, contentDescription = null, tint = Color.Black.copy(alpha = 0.7f))
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                LiquidButton(onClick = { showColorSheet = false }, content = NoteEditorScreenSingletons.doneText)
            }
        }
    }

    if (showGroupSheet) {
        // The query lives inside this if block, so it resets to empty each time the sheet opens.
        var query by remember { mutableStateOf("") }
        LiquidModalBottomSheet(onDismissRequest = { showGroupSheet = false }) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = NoteEditorScreenSingletons.searchGroupsText,
                leadingIcon = NoteEditorScreenSingletons.searchIcon,
                trailingIcon = if (query.isNotEmpty()) {
                    { IconButton(onClick = { query = "" }, content = NoteEditorScreenSingletons.clearSearchIcon) }
                } else {
                    null
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // The filter uses the trimmed query without regard to case: "wor" matches "Work", and
            // an empty query keeps every group.
            val groups = uiState.allGroups.filter { it.name.contains(query.trim(), ignoreCase = true) }
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                items(groups, key = { it.id }) { group ->
                    val assigned = uiState.assignedGroup?.id == group.id
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.toggleGroup(group) }
                            .padding(horizontal = 20.dp, vertical = 14.dp),
                    ) {
                        // The dot uses the group's own colour parsed like note colours; a missing
                        // or unreadable colour falls back to the primary colour.
                        Box(
                            modifier = Modifier
                                .size(14.dp)
                                .background(parseNoteColor(group.color) ?: MaterialTheme.colorScheme.primary, CircleShape),
                        )
                        Text(text = group.name, modifier = Modifier.weight(1f).padding(start = 12.dp))
                        if (assigned) Icon(Icons.Rounded.Check, contentDescription = "Assigned", tint = MaterialTheme.colorScheme.primary)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                LiquidButton(onClick = { showGroupSheet = false }, content = NoteEditorScreenSingletons.doneText)
            }
        }
    }

    if (showReminderSheet) {
        ReminderPickerSheet(
            initialTimeMs = uiState.reminderTimeMs,
            onDismiss = { showReminderSheet = false },
            onConfirm = viewModel::setReminder,
            onClear = viewModel::clearReminder,
        )
    }

    // The past-time error takes priority over the permission rationale, and both are closed with
    // the same dismiss call.
    if (uiState.reminderInPastError) {
        AlertDialog(
            onDismissRequest = viewModel::dismissReminderRationale,
            title = { Text("Pick a later time") },
            text = { Text("A reminder can't be set in the past.") },
            confirmButton = { TextButton(onClick = viewModel::dismissReminderRationale, content = NoteEditorScreenSingletons.doneText) },
        )
    } else if (uiState.showReminderPermissionRationale) {
        AlertDialog(
            onDismissRequest = viewModel::dismissReminderRationale,
            title = { Text("Reminder saved") },
            text = { Text("This device can't show reminder notifications, so the reminder is kept with the note.") },
            confirmButton = { TextButton(onClick = viewModel::dismissReminderRationale, content = NoteEditorScreenSingletons.notNowText) },
        )
    }

    // Integer division drops partial seconds: 12,500 ms of 60,000 ms shows "12 s of 60 s". Tapping
    // outside cancels the recording, and Stop saves it.
    if (voiceRecorderState is VoiceRecorderState.Recording) {
        AlertDialog(
            onDismissRequest = voiceRecorder::cancel,
            title = { Text("Recording\u2026") },
            text = { Text("%d s of %d s".format(voiceRecorderState.elapsedMs / 1000, voiceRecorderState.maxDurationMs / 1000)) },
            confirmButton = { TextButton(onClick = voiceRecorder::stop, content = NoteEditorScreenSingletons.stopAndSaveText) },
            dismissButton = { TextButton(onClick = voiceRecorder::cancel, content = NoteEditorScreenSingletons.cancelText) },
        )
    }

    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("Delete this note?") },
            // The dialog gives its buttons the primary colour, which can't be read on the tinted
            // glass; the labels take the dialog's own text colour.
            confirmButton = {
                CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
                    // isDeleted is set before the delete call and onBack, so the dispose step that
                    // runs when the screen leaves skips the autosave flush.
                    LiquidButton(
                        onClick = {
                            showDeleteDialog = false
                            isDeleted = true
                            viewModel.deleteNote()
                            onBack()
                        },
                        type = LiquidButtonType.Error,
                        content = NoteEditorScreenSingletons.deleteLiquidText,
                    )
                }
            },
            dismissButton = {
                CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
                    LiquidButton(onClick = { showDeleteDialog = false }, content = NoteEditorScreenSingletons.cancelButtonText)
                }
            },
        )
    }

    // Only the image at initialIndex is shown. An index outside the list gives a null uri. A tap
    // anywhere on the image closes the preview.
    imagePreview?.let { preview ->
        Dialog(onDismissRequest = { imagePreview = null }) {
            val image = preview.blocks.getOrNull(preview.initialIndex)
            Box(modifier = Modifier.fillMaxWidth().clickable { imagePreview = null }) {
                NoteImage(
                    imageUri = image?.localUri,
                    contentDescription = "Image",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit,
                    loadSizeHint = null,
                )
            }
        }
    }

    // The overlay is always composed and the show flag controls its visibility. Generate sends the
    // note's content as context only while that switch is on. Insert appends the draft and Replace
    // swaps the text for it; both clear the assistant and close the panel.
    AiAssistPanelOverlay(
        show = showAiSheet,
        prompt = uiState.aiPrompt,
        generatedText = uiState.aiGeneratedText,
        isLoading = uiState.isEnhancing,
        errorMessage = uiState.aiErrorMessage,
        writesRemaining = aiGateViewModel.writesRemaining,
        hasNoteContext = editorState.hasMeaningfulContent(),
        useNoteContext = useAiNoteContext,
        onUseNoteContextChange = { useAiNoteContext = it },
        onPromptChange = viewModel::updateAiPrompt,
        onGeneratedTextChange = viewModel::updateAiGeneratedText,
        onGenerate = { viewModel.requestAiContent(if (useAiNoteContext) editorState.persistableContent() else "") },
        onInsert = {
            editorState.appendGeneratedText(uiState.aiGeneratedText.orEmpty())
            viewModel.clearAiAssistant()
            showAiSheet = false
        },
        onReplace = {
            editorState.replaceTextWithGenerated(uiState.aiGeneratedText.orEmpty())
            viewModel.clearAiAssistant()
            showAiSheet = false
        },
        onDismiss = {
            viewModel.clearAiAssistant()
            showAiSheet = false
        },
    )
    // Going premium closes the sheet before opening the paywall, and a rewarded ad is reported to
    // the gate.
    if (showUpsellSheet) {
        UpsellBottomSheet(
            onDismiss = { showUpsellSheet = false },
            onGoPremium = {
                showUpsellSheet = false
                onOpenPaywall()
            },
            onAdRewarded = aiGateViewModel::onAdRewarded,
        )
    }
    // premiumResetAt comes from the gate. A finished purchase only shows a message.
    if (showCreditPackSheet) {
        CreditPackBottomSheet(
            premiumResetAt = aiGateViewModel.premiumResetAt,
            onDismiss = { showCreditPackSheet = false },
            onPurchaseCompleted = { showMessage("Purchase successful — credits will appear shortly.") },
        )
    }
    // After signing in, the sheet closes and the AI button tap is repeated, so the gate runs its
    // check again with the signed-in user.
    if (showSignInSheet) {
        SignInForAiBottomSheet(
            onDismiss = { showSignInSheet = false },
            onSignedIn = {
                showSignInSheet = false
                aiGateViewModel.onWriteWithAiTapped()
            },
        )
    }
}

