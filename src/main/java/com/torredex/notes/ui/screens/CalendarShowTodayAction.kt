/*
 * Wraps a call to showToday in a reusable no-argument callback that holds today's date and the
 * current-month, selected-date and expansion states passed to it.
 */
package com.torredex.notes.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.datetime.LocalDate

internal class CalendarShowTodayAction(
    private val today: LocalDate,
    private val currentMonth: MutableState<LocalDate>,
    private val selectedDate: MutableState<LocalDate>,
    private val isCalendarExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showToday(today, currentMonth, selectedDate, isCalendarExpanded)
    }
}
