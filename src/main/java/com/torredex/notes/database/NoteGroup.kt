/*
 * Holds one note group, in which only iconName may be null.
 */
package com.torredex.notes.database

data class NoteGroup(
	val id: Long,
	val name: String,
	val color: String,
	val iconName: String?,
)
