/*
 * Keeps composable lambdas as top-level values, so each one is created once and reused. Private
 * lambdas hold fixed sample content, and the internal ones wrap that content in a Surface, so
 * callers only use the wrapped versions. The day-cell row shows three cells: one plain, one
 * selected and one marked as today, with rising note counts. None of the lambdas reads state, and
 * every click handler does nothing.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torredex.notes.ui.ads.AdPlacement
import com.torredex.notes.ui.ads.NativeAdCard

import kotlinx.datetime.LocalDate

/**
 * The LazyItemScope receiver lets this lambda be passed straight in as a lazy list item's content,
 * and the card fills the full width.
 */
internal val calendarNativeAdItem: @Composable LazyItemScope.() -> Unit = {
    NativeAdCard(
        placement = AdPlacement.CALENDAR_NATIVE,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Each cell has an explicit 48 dp size, so the row's content is three 48 dp cells with two 8 dp
 * gaps between them, inside 16 dp of padding.
 */
private val dayCellRow: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        val date = LocalDate(2023, 10, 15)
        CalendarDayCell(
            date = date,
            isSelected = false,
            isToday = false,
            noteCount = 0,
            onClick = { },
            modifier = Modifier.size(48.dp)
        )
        CalendarDayCell(
            date = LocalDate(2023, 10, 16),
            isSelected = true,
            isToday = false,
            noteCount = 2,
            onClick = { },
            modifier = Modifier.size(48.dp)
        )
        CalendarDayCell(
            date = LocalDate(2023, 10, 17),
            isSelected = false,
            isToday = true,
            noteCount = 5,
            onClick = { },
            modifier = Modifier.size(48.dp)
        )
    }
}

/**
 * The row lambda is passed as the Surface's content itself, not called inside a new lambda.
 */
internal val dayCellSurface: @Composable () -> Unit = {
    Surface(
        content = dayCellRow
    )
}

private val overviewCardContent: @Composable () -> Unit = {
    CalendarOverviewCard(
        today = LocalDate(2023, 10, 15),
        totalNotes = 12,
        selectedCategoryLabel = "All Notes",
        notesLabel = "Notes"
    )
}

internal val overviewSurface: @Composable () -> Unit = {
    Surface(
        modifier = Modifier.padding(16.dp),
        content = overviewCardContent
    )
}

private val emptyStateContent: @Composable () -> Unit = {
    EmptyNotesState(
        message = "No notes for this date",
        selectedDate = LocalDate(2023, 10, 15),
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
    )
}

/**
 * The empty state inside has a fixed 200 dp height, while its width follows the padded Surface.
 */
internal val emptyStateSurface: @Composable () -> Unit = {
    Surface(
        modifier = Modifier.padding(16.dp),
        content = emptyStateContent
    )
}
