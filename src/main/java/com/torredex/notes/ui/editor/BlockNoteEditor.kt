/*
 * Draws a note body as an editable list of blocks, and the editor's tool row. BlockNoteEditor
 * groups runs of adjacent image blocks into gallery items with buildRenderItems and hands each
 * item index to BlockNoteEditorItemContent, which is built from the state and the callers' flags.
 * BlockEditorItem draws a single block by kind: text field, checklist, voice row or image gallery.
 * Focus is held in BlockEditorState: a text field requests keyboard focus when its block becomes
 * focused, then reports the request as consumed, and user focus flows back through onFocus.
 * BlockEditorActionBar reads the same state together with NoteEditorPlatformActions.
 */
package com.torredex.notes.ui.editor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.torredex.notes.ui.components.LiquidButton
import com.torredex.notes.ui.utils.NoteImage

/**
 * One editor state per note: a new noteId starts a new state from rawContent. A note that already
 * has a title opens with its first block focused.
 */
@Composable
fun rememberBlockEditorState(
    noteId: Long,
    initialTitle: String,
    rawContent: String?,
    legacyImageUri: String? = null,
): BlockEditorState = remember(noteId) {
    // Only noteId is a key, so a new rawContent or title for the same note leaves the existing
    // state as it is.
    BlockEditorState(
        storedContent = rawContent.orEmpty(),
        legacyImageUri = legacyImageUri,
        autoFocusOnLoad = initialTitle.isNotBlank(),
    )
}

/**
 * The note body as a list of blocks; runs of adjacent images are shown as one gallery.
 * collapsedBlockIds, selectedBlockIds and onToggleBlockCollapse are taken from callers that pass
 * them; this editor neither collapses nor multi-selects blocks.
 */
@Composable
fun BlockNoteEditor(
    state: BlockEditorState,
    placeholder: String,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    collapsedBlockIds: Set<String> = emptySet(),
    selectedBlockIds: Set<String> = emptySet(),
    onToggleBlockCollapse: (String, Boolean) -> Unit = { _, _ -> },
    uploadingImageBlockIds: Set<String> = emptySet(),
    uploadingAudioBlockIds: Set<String> = emptySet(),
    onOpenImagePreview: (List<ImageBlock>, Int) -> Unit = { _, _ -> },
) {
    // Regrouped only when state.blocks compares unequal to the value the items were last built
    // from.
    val renderItems = remember(state.blocks) { buildRenderItems(state.blocks) }
    // Built anew on each recomposition from the current flags and id sets, so the item lambda
    // below reads the latest values.
    val itemContent = BlockNoteEditorItemContent(
        renderItems,
        readOnly,
        state,
        placeholder,
        uploadingImageBlockIds,
        uploadingAudioBlockIds,
        onOpenImagePreview,
    )
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Keying by each render item's key keeps an item's remembered state, such as a text
        // field's FocusRequester, with that item when items above it change. LazyColumn rejects
        // duplicate keys, so these keys must be unique.
        items(
            count = renderItems.size,
            key = { index -> renderItems[index].key },
        ) { index ->
            itemContent.invoke(this, index)
        }
    }
}

/**
 * Each block stands alone, except that adjacent image blocks form one gallery item.
 */
private fun buildRenderItems(blocks: List<EditorBlock>): List<EditorRenderItem> {
    val items = mutableListOf<EditorRenderItem>()
    val imageRun = mutableListOf<ImageBlock>()
    // Emits the pending run as one gallery and empties the buffer; a copy is taken because the
    // buffer is reused for the next run.
    fun flushImages() {
        if (imageRun.isNotEmpty()) {
            items += EditorRenderItem.ImageGroup(imageRun.toList())
            imageRun.clear()
        }
    }
    blocks.forEach { block ->
        if (block is ImageBlock) {
            imageRun += block
        } else {
            flushImages()
            items += EditorRenderItem.SingleBlock(block)
        }
    }
    // Closes a run of images that ends the note. Example: [text, image, image, checklist, image]
    // gives SingleBlock, ImageGroup of two, SingleBlock, ImageGroup of one; an empty block list
    // gives no items.
    flushImages()
    return items
}

/**
 * Draws one block by its kind, next to an options menu shown only while the block is focused and
 * editable. Each callback is passed unchanged to the part that fires it.
 */
@Composable
internal fun BlockEditorItem(
    block: EditorBlock,
    isFocused: Boolean,
    readOnly: Boolean,
    placeholder: String,
    uploadingImageBlockIds: Set<String>,
    uploadingAudioBlockIds: Set<String>,
    onFocus: () -> Unit,
    onTextChange: (String) -> Unit,
    onConsumeFocusRequest: () -> Unit,
    onBackspaceAtEmpty: () -> Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onDelete: () -> Unit,
    onMoveUp: () -> Unit,
    onInsertTextBelow: () -> Unit,
    onMoveDown: () -> Unit,
    onFocusPrevious: () -> Unit,
    onFocusNext: () -> Unit,
    onOpenImagePreview: (List<ImageBlock>, Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.weight(1f)) {
            when (block) {
                is TextBlock -> BlockTextField(
                    text = block.text,
                    isFocused = isFocused,
                    readOnly = readOnly,
                    placeholder = placeholder,
                    checked = false,
                    onFocus = onFocus,
                    onTextChange = onTextChange,
                    onConsumeFocusRequest = onConsumeFocusRequest,
                    onBackspaceAtEmpty = onBackspaceAtEmpty,
                    onFocusPrevious = onFocusPrevious,
                    onFocusNext = onFocusNext,
                )
                is ChecklistBlock -> Row(verticalAlignment = Alignment.CenterVertically) {
                    // In read-only mode a null onCheckedChange leaves the checkbox display-only.
                    Checkbox(
                        checked = block.checked,
                        onCheckedChange = if (readOnly) null else onCheckedChange,
                    )
                    // The checklist text field has no placeholder and takes the checked flag for
                    // its strike-through style.
                    BlockTextField(
                        text = block.text,
                        isFocused = isFocused,
                        readOnly = readOnly,
                        placeholder = "",
                        checked = block.checked,
                        onFocus = onFocus,
                        onTextChange = onTextChange,
                        onConsumeFocusRequest = onConsumeFocusRequest,
                        onBackspaceAtEmpty = onBackspaceAtEmpty,
                        onFocusPrevious = onFocusPrevious,
                        onFocusNext = onFocusNext,
                    )
                }
                is VoiceBlock -> VoiceBlockRow(
                    block = block,
                    isUploading = block.id in uploadingAudioBlockIds,
                    onFocus = onFocus,
                )
                // Images are drawn by ImageGalleryBlock; a lone one lands here only if a caller
                // renders blocks one by one.
                is ImageBlock -> ImageGalleryBlock(
                    listOf(block),
                    uploadingImageBlockIds,
                    block.id,
                    isFocused,
                    { onFocus() },
                    { index -> onOpenImagePreview(listOf(block), index) },
                    onInsertTextBelow,
                )
            }
        }
        // The menu stays hidden in read-only mode, even while a block is focused.
        if (isFocused && !readOnly) {
            BlockOptionsMenu(
                onMoveUp = onMoveUp,
                onMoveDown = onMoveDown,
                onInsertTextBelow = onInsertTextBelow,
                onDelete = onDelete,
            )
        }
    }
}

/**
 * A borderless text field that keeps keyboard focus in step with the editor state. It turns
 * Backspace on an empty block, and the arrow keys in a single-line block, into moves between
 * blocks.
 */
@Composable
private fun BlockTextField(
    text: String,
    isFocused: Boolean,
    readOnly: Boolean,
    placeholder: String,
    checked: Boolean,
    onFocus: () -> Unit,
    onTextChange: (String) -> Unit,
    onConsumeFocusRequest: () -> Unit,
    onBackspaceAtEmpty: () -> Boolean,
    onFocusPrevious: () -> Unit,
    onFocusNext: () -> Unit,
) {
    // Remembered for each field, so focus requests reach the same node across recompositions.
    val focusRequester = remember { FocusRequester() }
    // Focus set in the state (a new block, a split, a merge) moves the text cursor here.
    LaunchedEffect(isFocused) {
        // Reruns only when isFocused changes, so a field that is already focused keeps its cursor
        // where it is.
        if (isFocused && !readOnly) {
            // requestFocus throws when the requester is not yet attached to a node. runCatching
            // drops that error, so the request is still consumed below.
            runCatching { focusRequester.requestFocus() }
            onConsumeFocusRequest()
        }
    }
    val backspaceHandler = BackspaceAtEmptyKeyHandler(isFocused, text, onBackspaceAtEmpty)
    val textStyle = MaterialTheme.typography.bodyLarge.copy(
        color = if (checked) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
        textDecoration = if (checked) TextDecoration.LineThrough else null,
    )
    BasicTextField(
        value = text,
        onValueChange = onTextChange,
        readOnly = readOnly,
        textStyle = textStyle,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { focusState -> if (focusState.isFocused) onFocus() }
            .onPreviewKeyEvent { event ->
                when {
                    // The backspace handler is checked first; a true result consumes the event, so
                    // the field does not act on the key as well.
                    backspaceHandler(event) -> true
                    // Arrow keys leave the block only from its first or last line.
                    event.type == KeyEventType.KeyDown &&
                        event.key == Key.DirectionUp && !text.contains('\n') -> {
                        // Only a block without any line break passes focus on. In "a\nb", Up and
                        // Down stay inside the field whatever line the cursor is on.
                        onFocusPrevious()
                        true
                    }
                    event.type == KeyEventType.KeyDown &&
                        event.key == Key.DirectionDown && !text.contains('\n') -> {
                        // Only KeyDown is matched, so the KeyUp of the same press falls through to
                        // the field.
                        onFocusNext()
                        true
                    }
                    else -> false
                }
            },
        decorationBox = { innerTextField ->
            Box {
                // The placeholder is drawn in the same Box beneath the inner field, so the cursor
                // shows over it, and it disappears with the first typed character.
                if (text.isEmpty() && placeholder.isNotEmpty()) {
                    Text(
                        text = placeholder,
                        style = textStyle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                    )
                }
                innerTextField()
            }
        },
    )
}

/**
 * Playback goes through the platform's controller; where it can't play, its error is shown.
 */
@Composable
private fun VoiceBlockRow(
    block: VoiceBlock,
    isUploading: Boolean,
    onFocus: () -> Unit,
) {
    val playback = rememberVoicePlaybackController(block.localFilePath)
    // isPlaying and error are read from the controller's state on each recomposition to pick the
    // icon and the error line.
    val playbackState = playback.state
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onFocus),
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon button takes the click itself, so a tap on it toggles playback without
                // focusing the block; the rest of the row focuses the block.
                IconButton(onClick = playback::togglePlayback) {
                    Icon(
                        imageVector = if (playbackState.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        contentDescription = if (playbackState.isPlaying) "Pause" else "Play",
                    )
                }
                Text(text = block.label, style = MaterialTheme.typography.bodyMedium)
                // Shows minutes and seconds: 125000 ms gives "2:05". Minutes are not capped at an
                // hour, so 3725000 ms gives "62:05"; a null duration shows nothing.
                block.durationMs?.let { durationMs ->
                    Text(
                        text = "  %d:%02d".format(durationMs / 60_000, durationMs / 1000 % 60),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            playbackState.error?.let { error ->
                Text(
                    text = error,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(start = 12.dp),
                )
            }
            // An indeterminate bar is shown while the block's id is among the uploading audio ids.
            if (isUploading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
            }
        }
    }
}

/**
 * An overflow menu for a single block; every item closes the menu before it runs its action.
 */
@Composable
private fun BlockOptionsMenu(
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onInsertTextBelow: () -> Unit,
    onDelete: () -> Unit,
) {
    // The flag is local to the menu, so it resets to closed whenever the menu leaves composition,
    // for example when focus moves to another block.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The same moreOptionsIcon is used on the action bar's overflow button.
        TextButton(onClick = { expanded = true }, content = BlockNoteEditorSingletons.moreOptionsIcon)
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(text = { Text("Move up") }, onClick = { expanded = false; onMoveUp() })
            DropdownMenuItem(text = { Text("Move down") }, onClick = { expanded = false; onMoveDown() })
            DropdownMenuItem(text = { Text("Add text below") }, onClick = { expanded = false; onInsertTextBelow() })
            DropdownMenuItem(
                text = { Text("Delete block", color = MaterialTheme.colorScheme.error) },
                leadingIcon = BlockNoteEditorSingletons.deleteIcon,
                onClick = { expanded = false; onDelete() },
            )
        }
    }
}

/**
 * A run of adjacent images. A click focuses an image; a click on the focused image opens the
 * preview at its index.
 */
@Composable
internal fun ImageGalleryBlock(
    blocks: List<ImageBlock>,
    uploadingImageBlockIds: Set<String>,
    focusedImageId: String,
    isFocused: Boolean,
    onFocusImage: (String) -> Unit,
    onOpenPreview: (Int) -> Unit,
    onInsertTextBelow: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            blocks.forEachIndexed { index, image ->
                val selected = isFocused && image.id == focusedImageId
                // A weight equal to the aspect ratio gives each image a width share that matches
                // its shape, so all images in the row get the same height. Example: ratios 2.0 and
                // 1.0 get two thirds and one third of the width; a missing ratio counts as square.
                Box(
                    modifier = Modifier
                        .weight(image.aspectRatio ?: 1f)
                        .aspectRatio(image.aspectRatio ?: 1f)
                        .clip(RoundedCornerShape(14.dp))
                        .then(
                            if (selected) {
                                // The selected image gets a 2 dp primary border, drawn in the same
                                // rounded shape as the clip.
                                Modifier.border(BorderStroke(2.dp, MaterialTheme.colorScheme.primary), RoundedCornerShape(14.dp))
                            } else {
                                Modifier
                            },
                        )
                        .clickable { if (selected) onOpenPreview(index) else onFocusImage(image.id) },
                    contentAlignment = Alignment.TopEnd,
                ) {
                    // Crop fills the ratio box whatever the picture's own shape; the content
                    // description tells drawings apart from photos.
                    NoteImage(
                        imageUri = image.localUri,
                        contentDescription = if (image.isDrawing) "Drawing" else "Image",
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop,
                        loadSizeHint = null,
                    )
                    // The uploading marker sits in the top end corner because of the Box's TopEnd
                    // alignment.
                    if (image.id in uploadingImageBlockIds) {
                        BlockNoteEditorSingletons.uploadingImageIndicator()
                    }
                }
            }
        }
        // Shown only while the gallery is focused; the block options menu offers the same action.
        if (isFocused) {
            TextButton(onClick = onInsertTextBelow) { Text("Add text below") }
        }
    }
}

/**
 * The editor's tool row, fed from the state and the platform's actions.
 */
@Composable
fun BlockEditorActionBar(
    state: BlockEditorState,
    actions: NoteEditorPlatformActions,
    onDrawingTool: () -> Unit,
    onVoiceTool: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.background,
    onColorTool: (() -> Unit)? = null,
) {
    // Arguments are passed by position in BlockEditorActionBarContent's parameter order, so moving
    // a parameter there means reordering these arguments. hasFocusedBlock is read once per
    // recomposition and enables the overflow menu.
    BlockEditorActionBarContent(
        actions.canPickImage,
        state.hasFocusedBlock(),
        actions.canRecordVoice,
        state::insertTextBelowFocused,
        state::insertChecklistBelowFocused,
        actions.pickImage,
        onDrawingTool,
        onVoiceTool,
        { offset -> state.moveFocusedSelection(offset) },
        state::deleteFocusedSelection,
        modifier = modifier,
        containerColor = containerColor,
        onColorTool = onColorTool,
    )
}

/**
 * The voice tool is always shown; where recording isn't possible it is dimmed and its handler
 * tells the user so.
 */
@Composable
fun BlockEditorActionBarContent(
    canPickImage: Boolean,
    hasFocusedBlock: Boolean,
    canRecordVoice: Boolean,
    onInsertText: () -> Unit,
    onInsertChecklist: () -> Unit,
    onInsertImage: () -> Unit,
    onDrawingTool: () -> Unit,
    onVoiceTool: () -> Unit,
    onMoveSelection: (Int) -> Unit,
    onDeleteSelection: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.background,
    onColorTool: (() -> Unit)? = null,
) {
    var moreExpanded by remember { mutableStateOf(false) }
    Surface(color = containerColor, modifier = modifier) {
        LazyRow(
            modifier = Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The text and checklist tools are always present; through BlockEditorActionBar they
            // insert below the focused block.
            item { LiquidButton(onClick = onInsertText, content = BlockNoteEditorSingletons.insertTextIcon) }
            item { LiquidButton(onClick = onInsertChecklist, content = BlockNoteEditorSingletons.insertChecklistIcon) }
            // When the platform can't pick images, the image tool is left out entirely rather than
            // dimmed.
            if (canPickImage) {
                item { LiquidButton(onClick = onInsertImage, content = BlockNoteEditorSingletons.insertImageIcon) }
            }
            item { LiquidButton(onClick = onDrawingTool, content = BlockNoteEditorSingletons.drawIcon) }
            item {
                // Only the tint depends on canRecordVoice; a click always reaches onVoiceTool.
                LiquidButton(
                    onClick = onVoiceTool,
                    tint = if (canRecordVoice) Color.Unspecified else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                    content = BlockNoteEditorSingletons.recordVoiceIcon,
                )
            }
            // The colour tool appears only when a caller supplies onColorTool.
            if (onColorTool != null) {
                item { LiquidButton(onClick = onColorTool, content = BlockNoteEditorSingletons.colorIcon) }
            }
            // A fixed divider separates the insert tools from the selection menu.
            item(content = BlockNoteEditorSingletons.divider)
            item {
                Box {
                    // Disabled while no block is focused, because moving and deleting act on the
                    // focused selection.
                    LiquidButton(
                        onClick = { moreExpanded = true },
                        enabled = hasFocusedBlock,
                        content = BlockNoteEditorSingletons.moreOptionsIcon,
                    )
                    DropdownMenu(expanded = moreExpanded, onDismissRequest = { moreExpanded = false }) {
                        // The offsets -1 and 1 reach state.moveFocusedSelection through
                        // BlockEditorActionBar.
                        DropdownMenuItem(text = { Text("Move up") }, onClick = { moreExpanded = false; onMoveSelection(-1) })
                        DropdownMenuItem(text = { Text("Move down") }, onClick = { moreExpanded = false; onMoveSelection(1) })
                        DropdownMenuItem(
                            text = { Text("Delete", color = MaterialTheme.colorScheme.error) },
                            leadingIcon = BlockNoteEditorSingletons.deleteIcon,
                            onClick = { moreExpanded = false; onDeleteSelection() },
                        )
                    }
                }
            }
        }
    }
}
