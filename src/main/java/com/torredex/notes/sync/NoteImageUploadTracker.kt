/*
 * Publishes, as a StateFlow, which block ids of each local note are uploading. Both methods
 * replace the map through update, so concurrent calls merge instead of losing changes. A note's
 * key is removed once its last block finishes, so the map never holds an empty set.
 */
package com.torredex.notes.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class NoteImageUploadTracker {
    private val _uploadingBlockIdsByNoteId = MutableStateFlow<Map<Long, Set<String>>>(emptyMap())
    val uploadingBlockIdsByNoteId: StateFlow<Map<Long, Set<String>>> = _uploadingBlockIdsByNoteId.asStateFlow()

    fun markUploading(noteId: Long, blockId: String) {
        _uploadingBlockIdsByNoteId.update { current ->
            current + (noteId to ((current[noteId].orEmpty()) + blockId))
        }
    }

    fun markUploadFinished(noteId: Long, blockId: String) {
        _uploadingBlockIdsByNoteId.update { current ->
            val updatedBlocks = current[noteId].orEmpty() - blockId
            if (updatedBlocks.isEmpty()) {
                current - noteId
            } else {
                current + (noteId to updatedBlocks)
            }
        }
    }
}
