/*
 * Tracks which audio blocks of each note are uploading, exposed as a read-only StateFlow mapping
 * note id to block ids. Every change goes through update, so concurrent marks compose atomically.
 */
package com.torredex.notes.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class NoteAudioUploadTracker {
    private val _uploadingBlockIdsByNoteId =
        MutableStateFlow<Map<Long, Set<String>>>(emptyMap())
    val uploadingBlockIdsByNoteId: StateFlow<Map<Long, Set<String>>> =
        _uploadingBlockIdsByNoteId.asStateFlow()

    fun markUploading(noteId: Long, blockId: String) {
        _uploadingBlockIdsByNoteId.update { current ->
            val blockIds = current[noteId].orEmpty() + blockId
            current + (noteId to blockIds)
        }
    }

    fun markUploadFinished(noteId: Long, blockId: String) {
        _uploadingBlockIdsByNoteId.update { current ->
            val blockIds = current[noteId].orEmpty() - blockId
            // Drops the note key when its last block finishes, so only notes with uploads in
            // flight remain. Finishing an unknown block leaves the map's contents unchanged.
            if (blockIds.isEmpty()) current - noteId else current + (noteId to blockIds)
        }
    }
}
