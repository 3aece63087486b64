/*
 * Lets the user choose a date and time for a reminder in a bottom sheet and hands it back as epoch
 * milliseconds. ReminderPickerSheet holds the chosen day, the month on show and the hour and
 * minute texts as state seeded from the initial time. MonthGrid draws one month and reports a
 * tapped day back into that state. Confirming joins day, hour and minute in the system zone, then
 * calls onConfirm followed by onDismiss; clearing calls onClear followed by onDismiss.
 */
package com.torredex.notes.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale

/**
 * Picks a day on a month grid and an hour and minute, in the system time zone. Without a reminder
 * the picker starts at the next full hour. A time in the past is passed on as well: the caller's
 * rules decide about it.
 */
@Composable
fun ReminderPickerSheet(
    initialTimeMs: Long?,
    onDismiss: () -> Unit,
    onConfirm: (Long) -> Unit,
    onClear: () -> Unit,
) {
    val zone = ZoneId.systemDefault()
    // Example: at 14:37 with no reminder, the start becomes 15:00 today; at 23:20, plusHours rolls
    // it to 00:00 the next day.
    val initial = remember(initialTimeMs) {
        initialTimeMs?.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it), zone) }
            ?: LocalDateTime.now(zone).plusHours(1).withMinute(0).withSecond(0).withNano(0)
    }
    // All four states are keyed on initial, so a new initialTimeMs resets day, month, hour and
    // minute together.
    var selectedDate by remember(initial) { mutableStateOf(initial.toLocalDate()) }
    var shownMonth by remember(initial) { mutableStateOf(YearMonth.from(initial)) }
    var hourText by remember(initial) { mutableStateOf(initial.hour.toString().padStart(2, '0')) }
    var minuteText by remember(initial) { mutableStateOf(initial.minute.toString().padStart(2, '0')) }
    // Null when the text is empty or out of range, such as "" or "24". Null marks the field as an
    // error and disables Set reminder, while "7" is accepted as hour 7.
    val hour = hourText.toIntOrNull()?.takeIf { it in 0..23 }
    val minute = minuteText.toIntOrNull()?.takeIf { it in 0..59 }

    LiquidModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Reminder",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // Clear is offered only when the sheet opened with an existing reminder.
                if (initialTimeMs != null) {
                    TextButton(
                        onClick = { onClear(); onDismiss() },
                        content = ComposableSingletons.ReminderPickerSheet.clearReminderContent,
                    )
                }
                IconButton(onClick = onDismiss, content = ComposableSingletons.ReminderPickerSheet.closeIcon)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Paging changes only the month on screen. selectedDate stays until a day is
                // tapped, so the chosen day can lie in a month other than the one shown.
                IconButton(
                    onClick = { shownMonth = shownMonth.minusMonths(1) },
                    content = ComposableSingletons.ReminderPickerSheet.previousMonthIcon,
                )
                Text(
                    text = "${shownMonth.month.getDisplayName(TextStyle.FULL, Locale.getDefault())} ${shownMonth.year}",
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
                IconButton(
                    onClick = { shownMonth = shownMonth.plusMonths(1) },
                    content = ComposableSingletons.ReminderPickerSheet.nextMonthIcon,
                )
            }
            // today is read on each recomposition, so a sheet left open past midnight greys out
            // the finished day at its next redraw.
            MonthGrid(
                month = shownMonth,
                selectedDate = selectedDate,
                today = LocalDate.now(zone),
                onSelect = { selectedDate = it },
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(vertical = 8.dp),
            ) {
                // Non-digits are dropped and the input is cut to two characters, so pasting "9:30"
                // leaves "93", which then fails the range check.
                OutlinedTextField(
                    value = hourText,
                    onValueChange = { hourText = it.filter(Char::isDigit).take(2) },
                    label = { Text("Hour") },
                    isError = hour == null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.width(96.dp),
                )
                Text(":", style = MaterialTheme.typography.titleLarge)
                OutlinedTextField(
                    value = minuteText,
                    onValueChange = { minuteText = it.filter(Char::isDigit).take(2) },
                    label = { Text("Minute") },
                    isError = minute == null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.width(96.dp),
                )
            }
            Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
                LiquidButton(
                    onClick = {
                        if (hour != null && minute != null) {
                            // atZone resolves a local time that falls in a daylight-saving gap or
                            // overlap by the java.time rules. A time in a gap is moved forward by
                            // the length of the gap, and a time in an overlap takes the earlier
                            // offset.
                            val timeMs = selectedDate.atTime(hour, minute).atZone(zone).toInstant().toEpochMilli()
                            onConfirm(timeMs)
                            // onDismiss runs after onConfirm, so the caller already has the new
                            // time when the sheet closes.
                            onDismiss()
                        }
                    },
                    enabled = hour != null && minute != null,
                    type = LiquidButtonType.Primary,
                ) {
                    Text("Set reminder")
                }
            }
        }
    }
}

/**
 * Weeks start on Monday; days before today can't be picked.
 */
@Composable
private fun MonthGrid(
    month: YearMonth,
    selectedDate: LocalDate,
    today: LocalDate,
    onSelect: (LocalDate) -> Unit,
) {
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so a month that starts on a
    // Wednesday gets two blank cells before day 1.
    val leadingBlanks = month.atDay(1).dayOfWeek.value - 1
    // Example: a 31-day month that starts on a Sunday has 6 blanks plus 31 days, giving 37 cells
    // and six rows.
    val cells = List(leadingBlanks) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
    Column {
        Row {
            listOf("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su").forEach { label ->
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // The last week can hold fewer than seven cells. getOrNull turns the missing cells into
        // empty boxes, so every row keeps seven equal columns.
        cells.chunked(7).forEach { week ->
            Row {
                (0 until 7).forEach { index ->
                    val date = week.getOrNull(index)
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.weight(1f).aspectRatio(1.4f),
                    ) {
                        if (date != null) {
                            val isSelected = date == selectedDate
                            // A past day is still drawn, and it can stay selected when it came
                            // from the initial time; only new clicks on it are blocked.
                            val isPast = date.isBefore(today)
                            // Unselected days use a fully transparent surface colour, so only the
                            // selected day shows a filled circle.
                            Box(
                                contentAlignment = Alignment.Center,
                                modifier = Modifier
                                    .aspectRatio(1f)
                                    .background(
                                        if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface.copy(alpha = 0f),
                                        CircleShape,
                                    )
                                    .clickable(enabled = !isPast) { onSelect(date) },
                            ) {
                                Text(
                                    text = date.dayOfMonth.toString(),
                                    color = when {
                                        isSelected -> MaterialTheme.colorScheme.onPrimary
                                        // Selection is checked before the past test, so a past
                                        // initial day is drawn in onPrimary on its filled circle
                                        // rather than dimmed.
                                        isPast -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                                        else -> MaterialTheme.colorScheme.onSurface
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
