/*
 * Builds Note rows with only id, title and last-modified time set, and passes them as a
 * BrowseUiState's filtered list to calendarUiStateOf with a fixed zone.
 */
package com.torredex.notes.ui.screens

import com.torredex.notes.database.Note
import com.torredex.notes.ui.viewmodels.BrowseUiState
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CalendarUiStateTest {
    private fun note(id: Long, modified: String) = Note(
        id, "n$id", "", 0, kotlin.time.Instant.parse(modified).toEpochMilliseconds(),
        null, 0, 0, 0, null, null,
    )

    // Notes fall on the local day they were last edited, keeping the list's order within a day.
    @Test
    fun groupsListedNotesByLocalDayOfLastEdit() {
        val listed = listOf(
            note(1, "2024-03-10T23:30:00Z"),
            note(2, "2024-03-11T08:00:00Z"),
            note(3, "2024-03-10T01:00:00Z"),
        )
        // Berlin is UTC+1 on these dates, so 23:30Z on the 10th is 00:30 on the 11th: note 1 joins
        // note 2 on the 11th while note 3 stays on the 10th.
        val state = calendarUiStateOf(BrowseUiState(filteredNotes = listed), TimeZone.of("Europe/Berlin"))

        assertEquals(
            mapOf(
                LocalDate(2024, 3, 10) to listOf(3L),
                LocalDate(2024, 3, 11) to listOf(1L, 2L),
            ),
            state.notesByDate.mapValues { (_, notes) -> notes.map { it.id } },
        )
    }
}
