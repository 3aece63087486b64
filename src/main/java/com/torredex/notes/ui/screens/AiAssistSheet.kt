/*
 * Renders an AI writing sheet with a request field, an optional note-context switch, an error
 * line, a loading placeholder or an editable draft, and a button row that changes with the same
 * state. The caller owns every value, and these composables only display what they receive and
 * forward each edit or press to a callback. AiAssistPanelOverlay adds the title and modal sheet
 * and composes nothing while hidden. AiShimmerLine draws a single pulsing bar.
 */
package com.torredex.notes.ui.screens

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torredex.notes.ui.components.LiquidButton
import com.torredex.notes.ui.components.LiquidButtonType
import com.torredex.notes.ui.components.LiquidModalBottomSheet

/**
 * A pulsing placeholder bar, widthFraction of the line wide, shown while a draft is written.
 */
@Composable
fun AiShimmerLine(widthFraction: Float) {
    // The transition is remembered, so the pulse keeps running across recompositions instead of
    // restarting.
    val transition = rememberInfiniteTransition()
    // Alpha moves from 0.35 to 0.9 over 800ms and then reverses, so one full pulse takes 1600ms.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
    )
    // The alpha modifier multiplies the 0.18 colour alpha, so visible opacity swings from about
    // 0.063 to 0.162. A widthFraction of 0.6 fills 60% of the available width.
    Surface(
        shape = RoundedCornerShape(6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.18f),
        modifier = Modifier.fillMaxWidth(widthFraction).height(12.dp).alpha(alpha),
    ) {}
}

/**
 * The request field, the note-context switch and, once written, the editable draft with its
 * actions. writesRemaining, when known, is shown under the request.
 */
@Composable
fun AiAssistSheet(
    prompt: String,
    generatedText: String?,
    isLoading: Boolean,
    errorMessage: String?,
    writesRemaining: Int?,
    hasNoteContext: Boolean,
    useNoteContext: Boolean,
    onUseNoteContextChange: (Boolean) -> Unit,
    onPromptChange: (String) -> Unit,
    onGeneratedTextChange: (String) -> Unit,
    onGenerate: () -> Unit,
    onInsert: () -> Unit,
    onReplace: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // This is a controlled field, so typing shows only if the caller feeds the new text back
        // through prompt. While isLoading is true it is disabled.
        OutlinedTextField(
            value = prompt,
            onValueChange = onPromptChange,
            placeholder = NoteEditorScreenSingletons.aiPlaceholder,
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth(),
        )
        // Null hides the line entirely, while 0 still shows "0 AI writes left".
        writesRemaining?.let { remaining ->
            Text(
                text = "$remaining AI writes left",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // When hasNoteContext is false the switch is hidden, but the useNoteContext value is still
        // passed in and kept by the caller.
        if (hasNoteContext) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the label take the spare width, pushing the switch to the row's
                // end.
                Text(
                    text = "Use this note as context",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                Switch(checked = useNoteContext, onCheckedChange = onUseNoteContextChange)
            }
        }
        // An error shows above the draft area and can appear alongside a draft or a loading
        // placeholder.
        errorMessage?.let { message ->
            Text(text = message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        when {
            // isLoading is checked first, so an existing draft is hidden while a regeneration
            // runs. With no draft and no loading, nothing shows here.
            isLoading -> Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f), RoundedCornerShape(16.dp)),
            ) {
                NoteEditorScreenSingletons.shimmerColumn()
            }
            // The draft stays editable, and edits go back through onGeneratedTextChange. Its
            // minimum height is 120dp.
            generatedText != null -> OutlinedTextField(
                value = generatedText,
                onValueChange = onGeneratedTextChange,
                label = NoteEditorScreenSingletons.aiDraftLabel,
                modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        ) {
            // Three button states follow the same precedence as the draft area: loading, then
            // draft present, then neither.
            when {
                // Cancel calls onDismiss, the same callback the sheet uses when dismissed.
                isLoading -> LiquidButton(onClick = onDismiss, content = NoteEditorScreenSingletons.aiCancelGeneration)
                generatedText != null -> {
                    // Regenerate reuses onGenerate, so the caller runs the same request again with
                    // the current prompt.
                    LiquidButton(onClick = onGenerate, content = NoteEditorScreenSingletons.aiRegenerate)
                    LiquidButton(onClick = onReplace, content = NoteEditorScreenSingletons.aiReplaceText)
                    LiquidButton(onClick = onInsert, type = LiquidButtonType.Primary, content = NoteEditorScreenSingletons.aiInsertBelow)
                }
                else -> LiquidButton(onClick = onGenerate, type = LiquidButtonType.Primary, content = NoteEditorScreenSingletons.aiGenerate)
            }
        }
    }
}

/**
 * The AI sheet as a modal bottom sheet, composed only while show is true.
 */
@Composable
fun AiAssistPanelOverlay(
    show: Boolean,
    prompt: String,
    generatedText: String?,
    isLoading: Boolean,
    errorMessage: String?,
    writesRemaining: Int?,
    hasNoteContext: Boolean,
    useNoteContext: Boolean,
    onUseNoteContextChange: (Boolean) -> Unit,
    onPromptChange: (String) -> Unit,
    onGeneratedTextChange: (String) -> Unit,
    onGenerate: () -> Unit,
    onInsert: () -> Unit,
    onReplace: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning early removes the sheet from composition, so its internal state is dropped each
    // time show turns false.
    if (!show) return
    // The sheet's own dismiss request and the Cancel button both reach the caller through
    // onDismiss.
    LiquidModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            text = "Write with AI",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        // Arguments are positional, so their order must match AiAssistSheet's parameters. Swapping
        // same-typed lambdas such as onInsert and onReplace would still compile.
        AiAssistSheet(
            prompt,
            generatedText,
            isLoading,
            errorMessage,
            writesRemaining,
            hasNoteContext,
            useNoteContext,
            onUseNoteContextChange,
            onPromptChange,
            onGeneratedTextChange,
            onGenerate,
            onInsert,
            onReplace,
            onDismiss,
        )
    }
}
