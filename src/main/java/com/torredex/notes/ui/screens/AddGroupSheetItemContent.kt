/*
 * Draws one tile of a lazy icon grid. It reads the entry at the given index and compares its name
 * with the shared selected-name state. Background, border and icon tint all follow that
 * comparison. A click writes the tile's name into the state, so tiles reading it restyle to show
 * the new selection.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.torredex.notes.ui.theme.AppRoundedShape

// Renders one selectable icon tile of the group icon grid; items are (icon name, icon) entries.
class AddGroupSheetItemContent(
    private val items: List<*>,
    private val selectedIconNameState: MutableState<String>,
) {
    /**
     * Called per grid cell; the scope is unused, and an index outside items makes the list lookup
     * throw.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Each item must be a Map.Entry with a String key and an ImageVector value, or these casts
        // throw ClassCastException.
        val entry = items[index] as Map.Entry<*, *>
        val iconName = entry.key as String
        val icon = entry.value as ImageVector
        // Reading the state here makes the tile recompose on selection changes; names match
        // exactly, so duplicate names would highlight together.
        val isSelected = selectedIconNameState.value == iconName
        Box(
            modifier = Modifier
                .clip(AppRoundedShape(20.dp))
                .background(
                    if (isSelected) {
                        // Selected tiles get a faint 16% primary wash, while unselected ones sit
                        // on a 72% opaque surface.
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
                    } else {
                        MaterialTheme.colorScheme.surface.copy(alpha = 0.72f)
                    }
                )
                .border(
                    width = 1.dp,
                    color = if (isSelected) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.32f)
                    } else {
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                    },
                    shape = AppRoundedShape(20.dp)
                )
                .clickable(onClick = remember(iconName) { { selectedIconNameState.value = iconName } })
                .padding(14.dp),
            contentAlignment = Alignment.Center
        ) {
            // The icon's name doubles as its accessibility description, and its tint switches
            // between primary and onSurface with the selection.
            Icon(
                imageVector = icon,
                contentDescription = iconName,
                modifier = Modifier.size(24.dp),
                tint = if (isSelected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurface
                }
            )
        }
    }
}
