/*
 * Links one note id to one group id, and equality compares both fields.
 */
package com.torredex.notes.database

data class NoteGroupMap(
	val noteId: Long,
	val groupId: Long,
)
