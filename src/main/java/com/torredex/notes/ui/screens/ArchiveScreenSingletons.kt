/*
 * Holds the archive screen's fixed icons, button labels and empty-state grid item as composable
 * lambdas stored once in an object. Because each lambda is a single object-level instance, callers
 * pass the same reference into slot parameters on every recomposition. Colors and strings are read
 * inside each lambda, so they follow the theme and resources at the place where the lambda is
 * invoked.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Unarchive
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.back
import ralsara.composeapp.generated.resources.cancel
import ralsara.composeapp.generated.resources.close_search
import ralsara.composeapp.generated.resources.delete
import ralsara.composeapp.generated.resources.exit_selection
import ralsara.composeapp.generated.resources.pin_unpin
import ralsara.composeapp.generated.resources.search
import ralsara.composeapp.generated.resources.unarchive
import org.jetbrains.compose.resources.stringResource

/**
 * The lambdas capture nothing, so they need no parameters from the screen and can live here rather
 * than being rebuilt inside it.
 */
@Suppress("ktlint:standard:function-naming")
internal object ArchiveScreenSingletons {
    // Shared composable lambdas used by the archive screen.

    internal val exitSelectionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(Res.string.exit_selection),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(Res.string.back),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    /**
     * A single icon serves both pinning and unpinning, so its description covers both actions.
     */
    internal val pinIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.PushPin,
            contentDescription = stringResource(Res.string.pin_unpin),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    /**
     * Tinted with the error color, unlike the onSurface tint of the other toolbar icons, to set
     * the destructive action apart.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = stringResource(Res.string.delete),
            tint = MaterialTheme.colorScheme.error,
        )
    }
    internal val unarchiveIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Unarchive,
            contentDescription = stringResource(Res.string.unarchive),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    /**
     * Uses the same Close glyph as exitSelectionIcon but its own description, so accessibility
     * services can tell the two actions apart.
     */
    internal val closeSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(Res.string.close_search),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    /**
     * Reads LocalContentColor instead of a fixed theme color, so the icon takes whatever content
     * color the enclosing button provides; the RowScope receiver matches button content slots.
     */
    internal val searchButtonIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = stringResource(Res.string.search),
            tint = LocalContentColor.current,
        )
    }
    /**
     * The LazyStaggeredGridItemScope receiver lets it fill a grid item slot, and the 360.dp
     * minimum keeps the empty state from shrinking to its content height.
     */
    internal val emptyStateItem: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        ArchiveEmptyState(Modifier.heightIn(min = 360.dp))
    }
    /**
     * Both text lambdas use RowScope receivers so they fit button content slots directly.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.cancel))
    }
    internal val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.delete))
    }
    /**
     * The null description marks the icon as decorative, so accessibility services skip it.
     */
    internal val searchFieldIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
