/*
 * Turns epoch-millisecond timestamps and kotlinx dates into locale-formatted text with java.time.
 * The two timestamp functions place the instant in the system default zone before formatting, so
 * the output follows the device's zone and default locale. The month-year function first converts
 * the kotlinx LocalDate into a java.time LocalDate. Each call builds a new formatter.
 */
package com.torredex.notes.ui.common

import androidx.compose.runtime.Composable
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.datetime.LocalDate
import java.time.LocalDate as JavaLocalDate

@Composable
fun formatDateTime(timestampMs: Long): String {
    // Pairs a MEDIUM date with a SHORT time; the exact wording and order come from the default
    // locale.
    val formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        .withLocale(Locale.getDefault())
    return Instant.ofEpochMilli(timestampMs)
        .atZone(ZoneId.systemDefault())
        .toLocalDateTime()
        .format(formatter)
}

@Composable
fun formatCompactDate(timestampMs: Long): String {
    val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        .withLocale(Locale.getDefault())
    return Instant.ofEpochMilli(timestampMs)
        .atZone(ZoneId.systemDefault())
        .toLocalDate()
        .format(formatter)
}

@Composable
fun formatMonthYear(date: LocalDate): String {
    // LLL is the standalone short month form, which suits a month shown on its own beside the
    // year.
    val formatter = DateTimeFormatter.ofPattern("LLL yyyy", Locale.getDefault())
    // The month ordinal starts at zero, so adding one gives 1 to 12; for example MARCH, ordinal 2,
    // becomes 3.
    return JavaLocalDate.of(date.year, date.month.ordinal + 1, date.day).format(formatter)
}
