/*
 * Shows one Circle note read-only. The top bar names the friend, with the direction taken from
 * role, and the body picks one of three states in priority order: error, then loading, then
 * content. For content, the note's encoded body is decoded into blocks once per content string and
 * drawn in order on a column tinted by the note's colour when that colour parses. Checkboxes are
 * display-only and onBack is the only callback, so nothing on this screen changes the note.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torredex.notes.circle.CircleNoteDetail
import com.torredex.notes.ui.common.NoteContentCodec
import com.torredex.notes.ui.editor.ChecklistBlock
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.TextBlock
import com.torredex.notes.ui.editor.VoiceBlock

/**
 * Read-only view of one Circle note. [role] is "received" or "sent" and decides whether the
 * friend is shown as sender or recipient. Image blocks carry the signed URLs the repository put in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CircleNotePreviewScreen(
    detail: CircleNoteDetail?,
    role: String,
    isRefreshing: Boolean,
    error: String?,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    detail?.let {
                        // Any role other than "received" counts as sent and shows "To ...". While
                        // detail is null the title slot stays empty.
                        Text(if (role == "received") "From ${it.friendName}" else "To ${it.friendName}")
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack, content = CircleNotePreviewScreenSingletons.backIcon)
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters: an error wins even when a detail is present, and loading wins
            // over content.
            when {
                error != null -> CircleErrorMessage(error, Modifier.align(Alignment.Center).padding(24.dp))
                // The content is also hidden while isRefreshing, even when an earlier detail is
                // available, so a refresh replaces the note with a spinner until it ends.
                detail == null || isRefreshing -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                else -> {
                    // Keyed on the content string, so decoding reruns only when the content
                    // changes, not on every recomposition.
                    val blocks = remember(detail.content) { NoteContentCodec.decode(detail.content) }
                    // Keyed on detail.color, so the parse runs only when the colour string
                    // changes.
                    val background = remember(detail.color) {
                        // Only a six-digit hex value survives: "#336699" becomes "336699", parses
                        // to 0x336699, and OR-ing in 0xFF000000 makes it opaque, 0xFF336699, which
                        // Color reads as ARGB. Three- or eight-digit values and non-hex text give
                        // null, and the theme background is used instead.
                        detail.color?.removePrefix("#")?.takeIf { it.length == 6 }?.toLongOrNull(16)
                            ?.let { Color((0xFF000000L or it).toInt()) }
                    }
                    // The background comes before verticalScroll, so the tint fills the whole area
                    // while the 24.dp padding sits inside the scrolled content and moves with it.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(background ?: MaterialTheme.colorScheme.background)
                            .verticalScroll(rememberScrollState())
                            .padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // A blank title, spaces only included, shows the placeholder text instead
                        // of an empty heading.
                        Text(
                            detail.title.ifBlank { "Untitled note" },
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                        )
                        // take(10) keeps the first ten characters, which for an ISO-8601 timestamp
                        // is the yyyy-MM-dd part; a shorter string is shown whole.
                        Text(detail.sentAt.take(10), style = MaterialTheme.typography.labelMedium)
                        // Blocks render in decoded order. Image blocks pass localUri straight to
                        // AsyncImage, and any block type not listed falls to the else branch and
                        // draws nothing.
                        blocks.forEach { block ->
                            when (block) {
                                is TextBlock -> Text(block.text, style = MaterialTheme.typography.bodyLarge)
                                is ChecklistBlock -> Row(verticalAlignment = Alignment.CenterVertically) {
                                    // A null onCheckedChange makes the checkbox display-only, so
                                    // taps cannot change its state.
                                    Checkbox(checked = block.checked, onCheckedChange = null)
                                    Text(block.text, Modifier.padding(start = 8.dp))
                                }
                                is ImageBlock -> AsyncImage(
                                    model = block.localUri,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                                    contentScale = ContentScale.FillWidth,
                                )
                                is VoiceBlock -> Text(block.label, color = MaterialTheme.colorScheme.primary)
                                else -> Unit
                            }
                        }
                    }
                }
            }
        }
    }
}
