/*
 * Shows the notes the browse list currently lists, arranged by the day they were last edited.
 * calendarUiStateOf turns the BrowseViewModel state into a per-day map, and CalendarScreen
 * recomputes it only when that state changes. The shown month, the selected day and the grid's
 * expanded flag are MutableStates held in CalendarScreen. They are written directly by the month
 * buttons, showToday and the day cells in CalendarMonthGrid, so each write recomposes the screen.
 * The chosen day's notes are laid out in rows of fixed-width cards, as many per row as the width
 * allows.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.EventNote
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torredex.notes.database.Note
import com.torredex.notes.ui.common.formatMonthYear
import com.torredex.notes.ui.components.LiquidButton
import com.torredex.notes.ui.theme.AppRoundedShape
import com.torredex.notes.ui.viewmodels.BrowseUiState
import com.torredex.notes.ui.viewmodels.BrowseViewModel
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn
import org.jetbrains.compose.resources.stringResource
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.all_notes
import ralsara.composeapp.generated.resources.next_month
import ralsara.composeapp.generated.resources.no_notes_for_date
import ralsara.composeapp.generated.resources.notes
import ralsara.composeapp.generated.resources.previous_month
import ralsara.composeapp.generated.resources.today
import ralsara.composeapp.generated.resources.untitled
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * The calendar's view of the browse state: the listed notes grouped by the local day they were
 * last edited (each day keeps the list's order), and the notes that have a reminder.
 */
data class CalendarUiState(
    val notesByDate: Map<LocalDate, List<Note>> = emptyMap(),
    val noteReminderSet: Set<Long> = emptySet(),
    val totalNotes: Int = 0,
    val selectedGroupName: String? = null,
)

/**
 * filteredNotes is grouped by the local date of dateModified (epoch milliseconds) in the given
 * zone, and groupBy keeps each day's notes in list order. A note edited at 23:30 UTC falls on the
 * next day in a UTC+1 zone. totalNotes counts every listed note, not just one month's.
 */
internal fun calendarUiStateOf(
    browseUiState: BrowseUiState,
    timeZone: TimeZone = TimeZone.currentSystemDefault(),
): CalendarUiState = CalendarUiState(
    notesByDate = browseUiState.filteredNotes.groupBy { note ->
        Instant.fromEpochMilliseconds(note.dateModified).toLocalDateTime(timeZone).date
    },
    noteReminderSet = browseUiState.noteReminderSet,
    totalNotes = browseUiState.filteredNotes.size,
    selectedGroupName = browseUiState.selectedGroup?.name,
)

/**
 * Goes back to today: its month is shown, today is selected and the month grid is expanded.
 */
internal fun showToday(
    today: LocalDate,
    currentMonth: MutableState<LocalDate>,
    selectedDate: MutableState<LocalDate>,
    isCalendarExpanded: MutableState<Boolean>,
) {
    // The month is always stored as its first day. CalendarMonthGrid computes the month's length
    // and leading blanks from this date, so it must be day 1.
    currentMonth.value = LocalDate(today.year, today.month, 1)
    selectedDate.value = today
    isCalendarExpanded.value = true
}

/**
 * One day of the month grid: the day number, with a dot for each note that day (up to three).
 */
@Composable
internal fun CalendarDayCell(
    date: LocalDate,
    isSelected: Boolean,
    isToday: Boolean,
    noteCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = AppRoundedShape(14.dp)
    val textColor = when {
        isSelected -> MaterialTheme.colorScheme.onPrimary
        else -> MaterialTheme.colorScheme.onSurface
    }
    Column(
        modifier = modifier
            .clip(shape)
            .background(
                when {
                    // The fill is chosen in order: the selected day is solid primary, a day with
                    // notes gets a faint primary tint, and any other day stays clear.
                    isSelected -> MaterialTheme.colorScheme.primary
                    noteCount > 0 -> MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
                    else -> Color.Transparent
                }
            )
            .then(
                if (isToday && !isSelected) {
                    // Today gets a primary outline only when it isn't selected; when it is
                    // selected, the solid fill alone marks it.
                    Modifier.border(1.5.dp, MaterialTheme.colorScheme.primary, shape)
                } else {
                    Modifier
                }
            )
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = date.day.toString(),
            color = textColor,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = if (isToday || noteCount > 0) FontWeight.Bold else FontWeight.Normal
        )
        // The dot row has a fixed 8 dp height, so days with and without dots keep the number at
        // the same height.
        Row(
            modifier = Modifier.height(8.dp).padding(top = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // At most three dots are drawn: five notes show 3, zero notes show none. On the
            // selected day the dots take the onPrimary text colour so they stay visible on the
            // primary fill.
            repeat(noteCount.coerceAtMost(3)) {
                Box(
                    modifier = Modifier
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(if (isSelected) textColor else MaterialTheme.colorScheme.primary)
                )
            }
        }
    }
}

/**
 * Today's date with the number of notes listed and the group they come from.
 */
@Composable
internal fun CalendarOverviewCard(
    today: LocalDate,
    totalNotes: Int,
    selectedCategoryLabel: String,
    notesLabel: String,
    modifier: Modifier = Modifier,
) {
    // A weighted left column holds the date and group, and the total is pushed to the right end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppRoundedShape(24.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
            .padding(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = formatLongDate(today),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = selectedCategoryLabel,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = totalNotes.toString(),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Text(text = notesLabel, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Shown when the chosen day has no notes.
 */
@Composable
internal fun EmptyNotesState(
    message: String,
    selectedDate: LocalDate,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.EventNote,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(48.dp)
        )
        Text(
            text = message,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(top = 12.dp)
        )
        Text(
            text = formatLongDate(selectedDate),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Converts to java.time to use the platform's localized FULL date style in the default locale.
 * month.ordinal is zero-based, so January's 0 becomes 1.
 */
private fun formatLongDate(date: LocalDate): String =
    java.time.LocalDate.of(date.year, date.month.ordinal + 1, date.day)
        .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.getDefault()))

/**
 * The Notes tab's narrowest grid column, the width a NoteCard is made for: its image is 4:3 of its
 * width within a card at most 300 dp high, so a wider card pushes its title, text and date out.
 */
private val NoteCardColumnWidth = 220.dp

/**
 * The Calendar tab: a month grid marking the days with notes, and the notes of the chosen day.
 */
@Composable
fun CalendarScreen(
    viewModel: BrowseViewModel,
    onOpenNote: (Long) -> Unit,
    isPremium: Boolean,
) {
    val browseUiState = viewModel.uiState.collectAsState()
    // collectAsState yields a State, and derivedStateOf reads its value. The day grouping is
    // therefore redone only when the browse state changes, not on every recomposition of the
    // calendar.
    val uiState = remember(browseUiState) { derivedStateOf { calendarUiStateOf(browseUiState.value) } }
    // Read once and remembered, so today stays the same day for as long as this screen stays
    // composed.
    val today = remember { Clock.System.todayIn(TimeZone.currentSystemDefault()) }
    val currentMonth = remember { mutableStateOf(LocalDate(today.year, today.month, 1)) }
    val selectedDate = remember { mutableStateOf(today) }
    val isCalendarExpanded = remember { mutableStateOf(true) }
    // The Today action is remembered with today as its key and shares the three state objects, so
    // its writes show in the grid and header.
    val onShowToday = remember(today) { CalendarShowTodayAction(today, currentMonth, selectedDate, isCalendarExpanded) }
    val untitledLabel = stringResource(Res.string.untitled)
    // A day with no notes has no key in the map, so orEmpty gives an empty list and the empty
    // state below is shown.
    val notesOfDay = uiState.value.notesByDate[selectedDate.value].orEmpty()

    // Surface sets the content colour for the texts and cards inside.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        BoxWithConstraints {
            // The day's cards sit in rows of as many such columns as fit between the list's 16 dp
            // paddings, 12 dp apart.
            val columns = ((maxWidth - 32.dp + 12.dp) / (NoteCardColumnWidth + 12.dp)).toInt().coerceAtLeast(1)
            // With maxWidth 720 dp: (720 - 32 + 12) / (220 + 12) = 700 / 232 ≈ 3.02, so 3 columns;
            // 3 cards and two gaps use 684 of the 688 dp. At 400 dp it gives 1. Seven notes then
            // chunk into rows of 3, 3 and 1.
            val rowsOfDay = notesOfDay.chunked(columns)
            // chunked never yields an empty row, so first() always has a note. These first notes
            // give each row its key and content type.
            val rowFirstNotes = rowsOfDay.map { it.first() }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 128.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Starting from day 1, stepping a month back or forward stays on day 1, as
                        // the grid needs; the selected date is not changed.
                        IconButton(onClick = { currentMonth.value = currentMonth.value.minus(1, DateTimeUnit.MONTH) }) {
                            Icon(Icons.Rounded.ChevronLeft, contentDescription = stringResource(Res.string.previous_month))
                        }
                        Text(
                            text = formatMonthYear(currentMonth.value),
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold
                        )
                        IconButton(onClick = { currentMonth.value = currentMonth.value.plus(1, DateTimeUnit.MONTH) }) {
                            Icon(Icons.Rounded.ChevronRight, contentDescription = stringResource(Res.string.next_month))
                        }
                        Spacer(Modifier.weight(1f))
                        // Collapsing keeps only the selected day's week in the grid.
                        IconButton(onClick = { isCalendarExpanded.value = !isCalendarExpanded.value }) {
                            Icon(
                                if (isCalendarExpanded.value) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                                contentDescription = null
                            )
                        }
                        LiquidButton(onClick = onShowToday) {
                            Text(stringResource(Res.string.today))
                        }
                    }
                }
                item {
                    // The total is the count across all listed notes, not just the selected day's
                    // or month's.
                    CalendarOverviewCard(
                        today = today,
                        totalNotes = uiState.value.totalNotes,
                        selectedCategoryLabel = uiState.value.selectedGroupName ?: stringResource(Res.string.all_notes),
                        notesLabel = stringResource(Res.string.notes)
                    )
                }
                item {
                    // The grid gets the selectedDate state object itself, so a tapped cell writes
                    // the selection that notesOfDay is read from.
                    CalendarMonthGrid(
                        month = currentMonth.value,
                        today = today,
                        selectedDate = selectedDate,
                        notesByDate = uiState.value.notesByDate,
                        isExpanded = isCalendarExpanded.value
                    )
                }
                // An ad item is added only for non-premium users, between the grid and the day's
                // notes.
                if (!isPremium) {
                    item(content = calendarNativeAdItem)
                }
                if (notesOfDay.isEmpty()) {
                    item {
                        EmptyNotesState(
                            message = stringResource(Res.string.no_notes_for_date),
                            selectedDate = selectedDate.value,
                            modifier = Modifier.fillMaxWidth().height(200.dp)
                        )
                    }
                } else {
                    // There is one lazy item per row of cards, keyed by the id of the row's first
                    // note. When the width changes, the notes rechunk and the rows take new first
                    // notes and keys.
                    items(
                        count = rowsOfDay.size,
                        key = CalendarItemKeyAt({ it.id }, rowFirstNotes),
                        contentType = CalendarItemContentTypeAt(CalendarNoContentType, rowFirstNotes)
                    ) { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Each note gets a box of the fixed column width, so cards keep the
                            // width they are laid out for and a short last row stays
                            // start-aligned.
                            rowsOfDay[row].indices.forEach { index ->
                                Box(Modifier.width(NoteCardColumnWidth)) {
                                    CalendarNoteItem(index, rowsOfDay[row], onOpenNote, untitledLabel, uiState)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Weeks start on Monday. Collapsed, only the week of the selected day is shown when that day is
 * in this month.
 */
@Composable
private fun CalendarMonthGrid(
    month: LocalDate,
    today: LocalDate,
    selectedDate: MutableState<LocalDate>,
    notesByDate: Map<LocalDate, List<Note>>,
    isExpanded: Boolean,
) {
    // The last day of the month is found as day 1 plus a month minus a day; from the first of a
    // 30-day month this gives day 30. This holds only when month is day 1.
    val daysInMonth = month.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY).day
    // isoDayNumber runs from Monday 1 to Sunday 7, so a month starting on a Wednesday gets 2 blank
    // cells before day 1.
    val leadingBlanks = month.dayOfWeek.isoDayNumber - 1
    val cells: List<LocalDate?> = List(leadingBlanks) { null } +
        (1..daysInMonth).map { LocalDate(month.year, month.month, it) }
    // The cells are cut into rows of seven. The last week may be shorter, and getOrNull below pads
    // it with spacers.
    val weeks = cells.chunked(7)
    // Collapsed, only the weeks holding the selected day stay. If that day lies in another month,
    // none match and the first week is shown instead.
    val shownWeeks = if (isExpanded) weeks else weeks.filter { selectedDate.value in it }.ifEmpty { weeks.take(1) }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row {
            // java.time.DayOfWeek lists Monday to Sunday, matching the Monday-first cells.
            java.time.DayOfWeek.entries.forEach { dayOfWeek ->
                Text(
                    text = dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            }
        }
        shownWeeks.forEach { week ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                (0 until 7).forEach { column ->
                    val date = week.getOrNull(column)
                    // Blank cells get a weighted spacer so every row keeps seven equal columns.
                    if (date == null) {
                        Spacer(Modifier.weight(1f))
                    } else {
                        // aspectRatio 1.6 makes each cell 1.6 times as wide as it is tall. Tapping
                        // a cell writes the selected date state directly.
                        CalendarDayCell(
                            date = date,
                            isSelected = date == selectedDate.value,
                            isToday = date == today,
                            noteCount = notesByDate[date]?.size ?: 0,
                            onClick = { selectedDate.value = date },
                            modifier = Modifier.weight(1f).aspectRatio(1.6f)
                        )
                    }
                }
            }
        }
    }
}
