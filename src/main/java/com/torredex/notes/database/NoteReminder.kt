/*
 * Pairs a note id with a reminder time held as a Long.
 */
package com.torredex.notes.database

data class NoteReminder(
	val noteId: Long,
	val reminderTimeMs: Long,
)
