/*
 * Draws one group from a lazy list as a chip showing the group's name and optional icon, and
 * passes that group to onSetGroup when tapped.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.kyant.backdrop.backdrops.LayerBackdrop
import com.torredex.notes.database.NoteGroup
import com.torredex.notes.ui.common.availableIcons

@Composable
internal fun LazyItemScope.ArchiveGroupFilterItem(
    index: Int,
    items: List<Any>,
    selectedGroup: NoteGroup?,
    onSetGroup: (NoteGroup?) -> Unit,
    backdrop: LayerBackdrop?
) {
    // The cast throws if the entry at index is not a NoteGroup, so only group entries may be
    // routed here even though items is typed as Any.
    val group = items[index] as NoteGroup

    // A null iconName skips the lookup and leaves the icon null.
    val selectedIcon = group.iconName?.let { availableIcons[it] }

    // Selection compares ids, so a null selectedGroup never matches; the click lambda is
    // remembered per onSetGroup and group.
    LiquidGroupChip(
        text = group.name,
        icon = selectedIcon,
        selected = selectedGroup?.id == group.id,
        onClick = remember(onSetGroup, group) { { onSetGroup(group) } },
        isCompact = false,
        backdrop = backdrop
    )
}
