/*
 * Renders one note as a rounded, tappable summary card and turns the note's stored description
 * into a short plain-text preview. The description goes through toPreviewText, which calls
 * extractPreviewTextFromNoteHtml and then tidies the result. NoteCard then lays out, top to
 * bottom, a pin marker, the title, an optional image with a badge for extra images, the preview,
 * and a row with the date and reminder icon. A check icon is drawn over the corner when the card
 * is selected. When both animation scopes and a positive noteId are given, the card also joins a
 * shared-bounds transition.
 */
package com.torredex.notes.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.torredex.notes.ui.common.extractPreviewTextFromNoteHtml
import com.torredex.notes.ui.common.formatCompactDate
import com.torredex.notes.ui.navigation.NoteSharedElementKey
import com.torredex.notes.ui.utils.NoteImage

import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.completed_item
import ralsara.composeapp.generated.resources.completed_items
import ralsara.composeapp.generated.resources.pinned
import ralsara.composeapp.generated.resources.selected

import org.jetbrains.compose.resources.stringResource

/**
 * Used by both clip and border, so the outline follows the same rounded corners that the content
 * and background are cut to.
 */
private val NoteCardShape = RoundedCornerShape(24.dp)
private val HtmlBreakRegex = Regex("<br\\s*/?>", RegexOption.IGNORE_CASE)
private val HtmlBlockClosingRegex = Regex("</(p|div|li|ul|ol|h[1-6])>", RegexOption.IGNORE_CASE)
private val HtmlTagRegex = Regex("<[^>]*>")

/**
 * Each visual element is optional and driven by its own parameter. With the default noteId of 0,
 * the shared-element transition is never set up. Passing a null onLongClick leaves the card with
 * tap handling only.
 */
@Composable
fun NoteCard(
    title: String,
    description: String,
    date: Long,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    noteId: Long = 0,
    imageUri: String? = null,
    extraImageCount: Int = 0,
    backgroundColor: Color? = null,
    isPinned: Boolean = false,
    isSelected: Boolean = false,
    hasReminder: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    sharedTransitionScope: SharedTransitionScope? = null,
    animatedVisibilityScope: AnimatedVisibilityScope? = null
) {
    val pinnedText = stringResource(Res.string.pinned)
    val selectedText = stringResource(Res.string.selected)
    val completedItemLabel = stringResource(Res.string.completed_item)
    val completedItemsLabel = stringResource(Res.string.completed_items)
    // Keyed on the description and both labels, so the note is parsed again only when one of them
    // changes. The labels are part of the key because their text is built into the completed-items
    // summary of the preview.
    val previewText = remember(description, completedItemLabel, completedItemsLabel) {
        description.toPreviewText(
            completedItemLabel = completedItemLabel,
            completedItemsLabel = completedItemsLabel
        )
    }

    val formattedDate = formatCompactDate(date)

    // Requires both scopes and a positive id. sharedBounds pairs this card with any other
    // composable whose rememberSharedContentState uses an equal key, so
    // NoteSharedElementKey.Container(noteId) must be unique for each note.
    val sharedModifier = if (sharedTransitionScope != null && animatedVisibilityScope != null && noteId > 0L) {
        with(sharedTransitionScope) {
            Modifier.sharedBounds(
                sharedContentState = rememberSharedContentState(
                    key = NoteSharedElementKey.Container(noteId)
                ),
                animatedVisibilityScope = animatedVisibilityScope
            )
        }
    } else {
        Modifier
    }

    val borderColor = if (isSelected) {
        MaterialTheme.colorScheme.primary
    } else{
        MaterialTheme.colorScheme.onSurface.copy(0.12f)
    }
    // Fallback tint for the border gradient when the note has no backgroundColor.
    val glassBase = MaterialTheme.colorScheme.onSurface.copy(0.10f)

    val solidColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.1f)

    // Fades from top to bottom. A note colour goes from alpha 0.56 to 0.05. Without one, glassBase
    // goes from 0.10 to 0.05, because copy(alpha) replaces the alpha rather than multiplying it.
    val customBorderGradient = Brush.verticalGradient(
        colors = listOf(
            backgroundColor?.copy(alpha = 0.56f) ?: glassBase,
            backgroundColor?.copy(alpha = 0.05f) ?: glassBase.copy(alpha = 0.05f)
        )
    )

    // Order matters here. sharedModifier comes before clip, so the animated bounds wrap the whole
    // card. Clip comes before background and combinedClickable, so both the fill and the press
    // ripple stay inside the rounded shape. heightIn caps the card at 300dp, and anything taller
    // is cut off by the clip.
    val baseModifier = modifier
        .fillMaxWidth()
        .heightIn(max = 300.dp)
        .then(sharedModifier)
        .clip(NoteCardShape)
        .background(solidColor)
        .border(
            if (isSelected) 3.dp else 1.dp, // A bit thicker when selected
            customBorderGradient,
            NoteCardShape
        )
        .combinedClickable(
            onLongClick = onLongClick,
            onClick = onClick
        )

    Box(modifier = baseModifier) {
        // Inner Box that lets the selection icon be aligned to TopEnd on top of the padded Column.
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
            ) {
                if (isPinned) {
                    Row(
                        modifier = Modifier.padding(bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.PushPin,
                            contentDescription = pinnedText,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }

                // A blank title drops both the text and its spacer, so the image or preview moves
                // up to the top.
                if (title.isNotBlank()) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4
                    )
                    Spacer(Modifier.height(8.dp))
                }

                // The image block, including its trailing spacer, appears only for a non-null,
                // non-blank URI.
                if (!imageUri.isNullOrBlank()) {
                    BoxWithConstraints {
                        val cardWidth = maxWidth
                        // The height is set to 0.75 of the width to match the 4:3 aspectRatio
                        // below. For example, a 160dp-wide card asks NoteImage for 160×120dp.
                        val thumbnailSize = DpSize(cardWidth, cardWidth * 0.75f)

                        Box {
                            NoteImage(
                                imageUri = imageUri,
                                contentDescription = title.takeIf { it.isNotBlank() },
                                contentScale = ContentScale.Crop,
                                loadSizeHint = thumbnailSize,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(4f / 3f)
                                    .clip(RoundedCornerShape(12.dp))
                            )

                            // The badge shows only for a positive count. For example, 3 renders
                            // "+3" in the image's top-end corner.
                            if (extraImageCount > 0) {
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(10.dp)
                                        .clip(CircleShape)
                                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.88f))
                                        .border(
                                            width = 1.dp,
                                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f),
                                            shape = CircleShape
                                        )
                                        .padding(horizontal = 10.dp, vertical = 5.dp)
                                ) {
                                    Text(
                                        text = "+$extraImageCount",
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                }

                // When there is no title, the preview may use 14 lines instead of 10 to fill the
                // space the title would take.
                if (previewText.isNotBlank()) {
                    Text(
                        text = previewText,
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (title.isBlank()) 14 else 10,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(12.dp))
                }

                // SpaceBetween keeps the date at the start and the reminder icon at the end. When
                // there is no reminder, the date sits alone on the left.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = formattedDate,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )

                    if (hasReminder) {
                        Icon(
                            imageVector = Icons.Rounded.Notifications,
                            contentDescription = "Reminder set",
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }

            // Drawn after the Column inside the same Box, so it sits on top of the content at the
            // card's top-end, 8dp from the edge.
            if (isSelected) {
                Icon(
                    imageVector = Icons.Rounded.CheckCircle,
                    contentDescription = selectedText,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}


private fun String.toPreviewText(
    completedItemLabel: String,
    completedItemsLabel: String
): String {
    return extractPreviewTextFromNoteHtml(
        content = this,
        completedItemsSummary = { completedCount ->
            if (completedCount == 1) {
                "1 $completedItemLabel"
            } else {
                "$completedCount $completedItemsLabel"
            }
        }
    )
        .replace("\u00A0", " ")
        .lineSequence()
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString("\n")
        .trim()
}
