/*
 * Lists the groups from HomeViewModel's UI state under a header, one chip per group. It reports
 * the tapped group's id to the caller, which decides what to open.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torredex.notes.ui.common.availableIcons
import com.torredex.notes.ui.viewmodels.HomeViewModel
import org.jetbrains.compose.resources.stringResource
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.groups

/**
 * The note groups; choosing one opens its notes.
 */
@Composable
fun GroupsScreen(
    homeViewModel: HomeViewModel,
    onGroupClick: (Long) -> Unit,
) {
    // Collecting the StateFlow as state makes the list recompose whenever the groups in the UI
    // state change.
    val uiState by homeViewModel.uiState.collectAsState()
    // Surface sets the content colour for the texts and cards inside.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The header is the first list item, so it scrolls together with the chips instead of
            // staying fixed.
            item {
                Text(
                    text = stringResource(Res.string.groups),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )
            }
            // Keying items by group id keeps each chip tied to its group when the list is
            // reordered. Lazy lists reject duplicate keys, so group ids must be unique. These
            // chips have no backdrop and are never shown as selected.
            items(uiState.groups, key = { it.id }) { group ->
                LiquidGroupChip(
                    backdrop = null,
                    text = group.name,
                    icon = group.iconName?.let { availableIcons[it] },
                    selected = false,
                    onClick = { onGroupClick(group.id) }
                )
            }
        }
    }
}
