package com.torredex.notes.sync

import com.torredex.notes.database.Note
import com.torredex.notes.ui.common.parseNoteBlocks
import com.torredex.notes.ui.editor.VoiceBlock

class SyncCoordinator(
    private val noteAudioRemoteDataSource: NoteAudioRemoteDataSource,
    private val noteAudioUploadTracker: NoteAudioUploadTracker
) {

    // Syncs the voice blocks of a note: uploads local audio that has no reusable remote copy
    // and saves the remote audio metadata when it differs from what is stored.
    private suspend fun syncMissingNoteVoiceBlocks(
        localNoteId: Long,
        note: Note,
        remoteNoteId: String,
        userId: String,
        deviceId: String
    ) {
        val voiceBlocks = parseNoteBlocks(note.content)
            .filterIsInstance<VoiceBlock>()
        if (voiceBlocks.isEmpty()) return
        val remoteAudio = noteAudioRemoteDataSource.fetchRemoteNoteAudio(remoteNoteId)
        // If several entries share a blockId, the last one wins.
        val remoteByBlock = remoteAudio.associateBy { it.blockId }
        voiceBlocks.forEach { block ->
            val existingMetadata = remoteByBlock[block.id]
            val localPath = block.localFilePath.trim()
            // Only file: paths are uploaded. Blank paths and other schemes are skipped.
            if (localPath.isBlank() || !localPath.startsWith("file:")) return@forEach

            // A block whose audio cannot be prepared throws, which ends the whole sync and leaves
            // the blocks after it unprocessed.
            val prepared = prepareNoteAudioUpload(localPath)
                ?: throw IllegalStateException("Unable to prepare note audio upload for block ${block.id}")
            val matchedExistingContent = existingMetadata
                ?.takeIf { it.contentHash == prepared.contentHash && it.storageObjectPath.isNotBlank() }
            // If this block's stored copy has a different hash, any remote audio with the same
            // content hash is reused, so identical audio is not uploaded twice.
            val matchedByHash = matchedExistingContent
                ?: noteAudioRemoteDataSource.fetchRemoteNoteAudioByContentHash(prepared.contentHash)
            val storageObjectPath = when {
                matchedByHash?.storageObjectPath?.isNotBlank() == true -> matchedByHash.storageObjectPath
                else -> {
                    noteAudioUploadTracker.markUploading(localNoteId, block.id)
                    try {
                        noteAudioRemoteDataSource.uploadNoteAudio(
                            userId = userId,
                            noteId = remoteNoteId,
                            blockId = block.id,
                            fileExtension = prepared.fileExtension,
                            bytes = prepared.bytes
                        )
                    } finally {
                        // Clears the uploading mark even when the upload throws.
                        noteAudioUploadTracker.markUploadFinished(localNoteId, block.id)
                    }
                }
            }

            // A blank or missing matched path means a fresh upload just happened, so the metadata
            // is always rewritten. The null check first lets the later comparisons read
            // existingMetadata directly.
            val needsMetadataWrite = existingMetadata == null ||
                matchedByHash?.storageObjectPath.isNullOrBlank() ||
                existingMetadata.storageObjectPath != storageObjectPath ||
                existingMetadata.contentHash != prepared.contentHash ||
                existingMetadata.localPath != localPath ||
                existingMetadata.mimeType != prepared.mimeType ||
                existingMetadata.durationMs != block.durationMs

            if (needsMetadataWrite) {
                noteAudioRemoteDataSource.saveRemoteNoteAudio(
                    RemoteNoteAudioMutation(
                        id = existingMetadata?.id ?: randomUuid(),
                        userId = userId,
                        noteId = remoteNoteId,
                        blockId = block.id,
                        storageObjectPath = storageObjectPath,
                        localPath = localPath,
                        contentHash = prepared.contentHash,
                        mimeType = prepared.mimeType,
                        durationMs = block.durationMs,
                        dateCreated = toIsoString(note.dateModified),
                        deviceId = deviceId
                    )
                )
            }
        }
    }

}
