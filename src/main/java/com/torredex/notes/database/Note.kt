/*
 * Holds one note, whose favorite, archived and pinned flags are typed Long rather than Boolean.
 */
package com.torredex.notes.database

data class Note(
	val id: Long,
	val title: String,
	val content: String,
	val dateCreated: Long,
	val dateModified: Long,
	val imageUri: String?,
	val isFavorite: Long,
	val isArchived: Long,
	val isPinned: Long,
	val color: String?,
	val backgroundPattern: String?,
)
