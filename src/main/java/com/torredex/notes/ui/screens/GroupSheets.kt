/*
 * Two bottom sheets for managing note groups. Neither one stores anything itself; both only call
 * the callbacks they are given. The add sheet keeps the typed name and the chosen icon in local
 * state, hands them over on save and then closes. The edit sheet keeps a draft name for each row
 * and one shared blocked-delete id, which decides which row, if any, shows the has-notes warning.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torredex.notes.database.NoteGroup
import com.torredex.notes.ui.common.availableIcons
import com.torredex.notes.ui.components.LiquidButton
import com.torredex.notes.ui.components.LiquidButtonType
import com.torredex.notes.ui.components.LiquidModalBottomSheet
import org.jetbrains.compose.resources.stringResource
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.add_group
import ralsara.composeapp.generated.resources.delete
import ralsara.composeapp.generated.resources.edit_groups
import ralsara.composeapp.generated.resources.group_has_notes
import ralsara.composeapp.generated.resources.group_name
import ralsara.composeapp.generated.resources.save

/**
 * Sheet for a new group: a name and an icon from [availableIcons]. Save is enabled once the name
 * is not blank.
 */
@Composable
internal fun AddGroupSheet(
    onDismiss: () -> Unit,
    onAddGroup: (name: String, iconName: String) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    // The first key of availableIcons is the default choice, so the map must not be empty, because
    // first() throws NoSuchElementException on an empty collection.
    val selectedIconNameState = remember { mutableStateOf(availableIcons.keys.first()) }
    // The entries are copied into a list once, so grid positions map to the same icons across
    // recompositions.
    val icons = remember { availableIcons.entries.toList() }
    // The item content is built once for this list and gets the shared selection state, so every
    // cell reads the same selected icon name.
    val itemContent = remember(icons) { AddGroupSheetItemContent(icons, selectedIconNameState) }

    LiquidModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = stringResource(Res.string.add_group),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text(stringResource(Res.string.group_name)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            LazyVerticalGrid(
                columns = GridCells.Adaptive(56.dp),
                modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items are addressed by index into icons, and the content type comes from a
                // lookup over the same list with the default type as fallback.
                items(
                    count = icons.size,
                    contentType = AddGroupSheetContentTypeLookup(AddGroupSheetDefaultContentType, icons)
                ) { index ->
                    itemContent(this, index)
                }
            }
            // The name is trimmed before it is handed over, so "  Work " is added as "Work". The
            // sheet then closes itself through onDismiss. A blank name such as "   " keeps the
            // button disabled.
            LiquidButton(
                onClick = {
                    onAddGroup(name.trim(), selectedIconNameState.value)
                    onDismiss()
                },
                type = LiquidButtonType.Primary,
                enabled = name.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(Res.string.save))
            }
        }
    }
}

/**
 * Sheet listing the groups to rename or delete. A group that still has notes is not deleted;
 * its row says so instead.
 */
@Composable
internal fun EditGroupsSheet(
    groups: List<NoteGroup>,
    groupIdsWithNotes: Set<Long>,
    onRenameGroup: (id: Long, name: String, iconName: String) -> Unit,
    onDeleteGroup: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // One id is shared by all rows, so the has-notes warning shows under at most one group at a
    // time; null means no warning.
    val blockedDeleteGroupIdState = remember { mutableStateOf<Long?>(null) }
    // Both strings are read once here and reused by every row, instead of being looked up inside
    // each item.
    val hasNotesText = stringResource(Res.string.group_has_notes)
    val deleteLabel = stringResource(Res.string.delete)

    LiquidModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
            Text(
                text = stringResource(Res.string.edit_groups),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // The list is capped at 420 dp tall and scrolls beyond that, so a long group list does
            // not push the sheet off screen.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp).padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are addressed by index into groups, and their content type comes from a
                // lookup over the same list with the default type as fallback.
                items(
                    count = groups.size,
                    contentType = EditGroupsSheetContentTypeLookup(EditGroupsSheetDefaultContentType, groups)
                ) { index ->
                    val group = groups[index]
                    // The draft name is keyed on the group's id and stored name. It resets when
                    // the row shows a different group or when the stored name changes, for example
                    // after a rename has been saved. Otherwise it keeps the user's typing.
                    var name by remember(group.id, group.name) { mutableStateOf(group.name) }
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // An icon is drawn only when the group has an icon name that
                            // availableIcons knows; an unknown or null name leaves the row without
                            // an icon.
                            group.iconName?.let { availableIcons[it] }?.let {
                                Icon(it, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
                            }
                            OutlinedTextField(
                                value = name,
                                onValueChange = { name = it },
                                singleLine = true,
                                modifier = Modifier.weight(1f)
                            )
                            // Renaming sends the trimmed draft together with the group's current
                            // icon name, so only the name changes. The button stays disabled while
                            // the draft is blank or still equals the stored name, for example
                            // "House" while the group is named "House".
                            IconButton(
                                onClick = { onRenameGroup(group.id, name.trim(), group.iconName.orEmpty()) },
                                enabled = name.isNotBlank() && name != group.name
                            ) {
                                Icon(Icons.Rounded.Check, contentDescription = stringResource(Res.string.save))
                            }
                            IconButton(
                                onClick = remember(group, groupIdsWithNotes) {
                                    EditGroupsSheetDeleteAction(groupIdsWithNotes, group, onDeleteGroup, blockedDeleteGroupIdState)
                                }
                            ) {
                                Icon(Icons.Rounded.Delete, contentDescription = deleteLabel, tint = MaterialTheme.colorScheme.error)
                            }
                        }
                        // The warning belongs to the row whose id matches the shared blocked id.
                        if (blockedDeleteGroupIdState.value == group.id) {
                            Text(
                                text = hasNotesText,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                }
            }
        }
    }
}
