/*
 * Holds the block note editor's toolbar icons, divider, delete icon and upload indicator as
 * composable lambdas kept in vals of one object, so each access returns the same lambda instance
 * instead of building a new one where it is used. The receiver types set where each piece fits.
 * The toolbar icons use RowScope and can only be called inside a row-scoped content slot, each
 * drawn at 20 dp with a spoken description. The divider uses LazyItemScope, so it can only be
 * emitted from a lazy list item, and it is 24 dp tall in the theme's outline variant color. The
 * delete icon has no receiver and a null content description, so it is silent to accessibility
 * services, and it takes the theme's error color. The two private samples call
 * BlockEditorActionBarContent with three positional Booleans, seven no-op callbacks and the
 * background color, and differ only in the second Boolean.
 */
package com.torredex.notes.ui.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckBox
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Draw
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.SyncAlt
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Composable lambdas used by the block note editor
object BlockNoteEditorSingletons {
    
    // Insert text icon
    internal val insertTextIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.TextFields,
            contentDescription = "Insert text",
            modifier = Modifier.size(20.dp)
        )
    }
    
    // Insert checklist icon
    internal val insertChecklistIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.CheckBox,
            contentDescription = "Insert checklist",
            modifier = Modifier.size(20.dp)
        )
    }
    
    // Insert image icon
    internal val insertImageIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Image,
            contentDescription = "Insert image",
            modifier = Modifier.size(20.dp)
        )
    }
    
    // Draw icon
    internal val drawIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Draw,
            contentDescription = "Draw",
            modifier = Modifier.size(20.dp)
        )
    }
    
    // Record voice icon
    internal val recordVoiceIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Mic,
            contentDescription = "Record voice note",
            modifier = Modifier.size(20.dp)
        )
    }
    
    // Color icon
    internal val colorIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Palette,
            contentDescription = "Color & Background",
            modifier = Modifier.size(20.dp)
        )
    }
    
    // Divider
    internal val divider: @Composable LazyItemScope.() -> Unit = {
        VerticalDivider(
            modifier = Modifier.height(24.dp),
            color = MaterialTheme.colorScheme.outlineVariant
        )
    }
    
    // More options icon
    internal val moreOptionsIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreHoriz,
            contentDescription = "More block options",
            modifier = Modifier.size(20.dp)
        )
    }
    
    // Delete icon
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.DeleteOutline,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }
    
    // Uploading image indicator
    internal val uploadingImageIndicator: @Composable () -> Unit = {
        Box(
            modifier = Modifier.padding(6.dp),
            contentAlignment = Alignment.Center
        ) {
            // The Box has no size modifier, so it wraps this 16 dp icon plus 6 dp padding on every
            // side, giving a 28 by 28 dp footprint (16 + 6 + 6) with the icon centered. That keeps
            // the indicator at a fixed size wherever it is placed. The tint comes from the theme's
            // primary color, so it changes with the active color scheme, and the description
            // "Uploading image" is what accessibility services read.
            Icon(
                imageVector = Icons.Rounded.SyncAlt,
                contentDescription = "Uploading image",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
    
    // Sample action bar content (first two flags set)
    private val actionBarAllEnabled: @Composable () -> Unit = {
        BlockEditorActionBarContent(
            true,
            true,
            false,
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            containerColor = MaterialTheme.colorScheme.background
        )
    }
    
    // Sample action bar content (only the first flag set)
    private val actionBarPartial: @Composable () -> Unit = {
        BlockEditorActionBarContent(
            true,
            false,
            false,
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            containerColor = MaterialTheme.colorScheme.background
        )
    }
}
