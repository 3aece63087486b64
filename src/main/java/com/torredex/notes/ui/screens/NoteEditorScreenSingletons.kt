/*
 * Holds ready-made composable lambdas (icons, labels and button texts for the note editor, its AI
 * assist sheet and group search), each stored once as a val of a singleton object. Callers pass
 * these instances into slot parameters, so the same lambda object is handed over on every
 * recomposition instead of a new one being built at each call site. Every localized string is
 * looked up through stringResource when the lambda composes, not when the object initializes, so
 * the text follows the current locale. The RowScope-receiver lambdas match button content slots,
 * which take a RowScope.() -> Unit.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.ai_cancel_generation
import ralsara.composeapp.generated.resources.ai_draft_label
import ralsara.composeapp.generated.resources.ai_generate
import ralsara.composeapp.generated.resources.ai_insert_below
import ralsara.composeapp.generated.resources.ai_regenerate
import ralsara.composeapp.generated.resources.ai_replace_text
import ralsara.composeapp.generated.resources.ai_request_placeholder
import ralsara.composeapp.generated.resources.back
import ralsara.composeapp.generated.resources.cancel
import ralsara.composeapp.generated.resources.clear_search
import ralsara.composeapp.generated.resources.delete
import ralsara.composeapp.generated.resources.done
import ralsara.composeapp.generated.resources.more
import ralsara.composeapp.generated.resources.search_groups
import org.jetbrains.compose.resources.stringResource

object NoteEditorScreenSingletons {
    /**
     * A no-op slot filler for parameters that need some content but should show nothing.
     */
    internal val emptyContent: @Composable () -> Unit = {}
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so the back icon keeps pointing
     * toward the start edge.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = stringResource(Res.string.back),
        )
    }
    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = stringResource(Res.string.more),
        )
    }
    internal val deleteText: @Composable () -> Unit = { Text(stringResource(Res.string.delete)) }
    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     */
    internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Delete, contentDescription = null) }
    /**
     * These four texts are English literals rather than string resources. notNowText and
     * notNowTextAlt render identical text but are two separate lambda instances.
     */
    internal val notNowText: @Composable RowScope.() -> Unit = { Text("Not now") }
    internal val notNowTextAlt: @Composable RowScope.() -> Unit = { Text("Not now") }
    internal val cancelText: @Composable RowScope.() -> Unit = { Text("Cancel") }
    internal val stopAndSaveText: @Composable RowScope.() -> Unit = { Text("Stop & Save") }
    /**
     * The 22dp icon is centered in a Box, and its tint is read from the current MaterialTheme at
     * composition time, so it follows theme changes.
     */
    internal val aiIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(Icons.Rounded.AutoAwesome, contentDescription = null, modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
    /**
     * Stacks five AiShimmerLine rows, each with a different argument, spaced 18dp apart. The
     * column fills the width with 18dp horizontal and 22dp vertical padding.
     */
    internal val shimmerColumn: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            AiShimmerLine(0.92f)
            AiShimmerLine(0.78f)
            AiShimmerLine(0.86f)
            AiShimmerLine(0.68f)
            AiShimmerLine(0.82f)
        }
    }
    internal val aiDraftLabel: @Composable () -> Unit = {
        Text(stringResource(Res.string.ai_draft_label))
    }
    internal val aiPlaceholder: @Composable () -> Unit = {
        Text(stringResource(Res.string.ai_request_placeholder))
    }
    /**
     * The AI action labels below all resolve their text from string resources each time they
     * compose.
     */
    internal val aiCancelGeneration: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.ai_cancel_generation))
    }
    internal val aiRegenerate: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.ai_regenerate))
    }
    internal val aiReplaceText: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.ai_replace_text))
    }
    internal val aiInsertBelow: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.ai_insert_below))
    }
    internal val aiGenerate: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.ai_generate))
    }
    /**
     * Renders AiAssistSheet with an empty prompt and null result. remember keeps the first three
     * empty lambdas as the same instances across recompositions of this call site, while the last
     * four are rebuilt on each recomposition.
     */
    private val aiAssistSheetEmpty: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            AiAssistSheet("", null, false, null, 2, true, true, remember { {} }, remember { {} }, remember { {} }, {}, {}, {}, {})
        }
    }
    /**
     * Same layout as the empty variant, but with a prompt filled in. It is the only variant that
     * passes true as the third argument and 1 rather than 2 as the fifth.
     */
    private val aiAssistSheetPrompt: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            AiAssistSheet("Make this more professional", null, true, null, 1, true, true, remember { {} }, remember { {} }, remember { {} }, {}, {}, {}, {})
        }
    }
    /**
     * Supplies both a prompt and a multi-line result whose "- " lines are separated by \n, so the
     * sheet is shown with a result spanning several lines.
     */
    private val aiAssistSheetResult: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            AiAssistSheet(
                "Make this more professional",
                "Here is a more professional version of your note content with multiple lines and bullet points.\n- Professional tone\n- Clear structure\n- Improved readability",
                false,
                null,
                1,
                true,
                true,
                remember { {} }, remember { {} }, remember { {} },
                {}, {}, {}, {},
            )
        }
    }
    /**
     * Uses bodyMedium from the current theme, so the text size follows the theme's typography.
     */
    internal val searchGroupsText: @Composable () -> Unit = {
        Text(
            stringResource(Res.string.search_groups),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * Unlike clearIconBox, this icon carries a localized content description and takes its size
     * from Icon's default.
     */
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Close,
            contentDescription = stringResource(Res.string.clear_search),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * cancelLiquidText and cancelButtonText resolve the same cancel resource. The same applies to
     * deleteText and deleteLiquidText, which differ only in receiver type.
     */
    internal val cancelLiquidText: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.cancel))
    }
    /**
     * Fills whatever bounds its parent gives it and centers a 20dp icon, so the visible size stays
     * fixed however large the slot is.
     */
    internal val clearIconBox: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(
                Icons.Rounded.Clear,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    internal val doneText: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.done))
    }
    internal val cancelButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.cancel)) }
    internal val deleteLiquidText: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.delete)) }
}
