package com.torredex.notes.sync

import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.Note
import com.torredex.notes.ui.common.parseNoteBlocks
import com.torredex.notes.ui.editor.ImageBlock

internal class SyncCoordinator(
    private val queries: RalsaRaQueries,
    private val authSessionStore: AuthSessionStore,
    private val remoteDataSource: NoteSyncRemoteDataSource,
    private val pendingSyncStore: PendingSyncStore,
    private val noteImageRemoteDataSource: NoteImageRemoteDataSource,
    private val noteImageUploadTracker: NoteImageUploadTracker,
) {
    private fun insertOrAttachLocalGroup(remoteGroup: RemoteGroupRecord): Long {
        // A local group with the same name is reused, whatever its other fields hold.
        queries.getGroupByName(remoteGroup.name).executeAsOneOrNull()?.let { return it.id }

        // The insert and the last-inserted read share one transaction, so the id returned belongs
        // to this insert.
        return queries.transactionWithResult {
            queries.insertGroup(
                name = remoteGroup.name,
                parentId = remoteGroup.parent_id,
                category = remoteGroup.category,
                iconKey = remoteGroup.icon_key,
                colorKey = remoteGroup.color_key,
                sortOrder = remoteGroup.sort_order,
                dateModified = resolveRemoteModifiedAt(remoteGroup.modified_at),
                dateOpenedAt = remoteGroup.date_opened_at,
            )
            queries.getLastInsertedGroup().executeAsOne().id
        }
    }

    private suspend fun syncMissingNoteImages(
        localNoteId: Long,
        note: Note,
        remoteNoteId: String,
        userId: String,
        deviceId: String,
    ) {
        val localBlocks = parseNoteBlocks(note.content).filterIsInstance<ImageBlock>()
        // With no image blocks, the remote fetch is skipped.
        if (localBlocks.isEmpty()) return

        val remoteImagesByBlockId = noteImageRemoteDataSource.fetchRemoteNoteImages(remoteNoteId)
            .associateBy(RemoteNoteImageRecord::blockId)

        localBlocks.forEach { localBlock ->
            val existingRemoteImage = remoteImagesByBlockId[localBlock.id]
            val localUri = localBlock.localUri.trim()
            // Only images stored as local files can be uploaded.
            if (localUri.isBlank() || !localUri.startsWith("file:")) return@forEach

            // Throwing here stops the rest of the blocks for this note.
            val uploadPayload = prepareNoteImageUpload(
                localUri = localUri,
                mimeType = localBlock.mimeType,
                isDrawing = localBlock.isDrawing,
            ) ?: error("Unable to prepare note image upload for block ${localBlock.id}")

            // Reuse this block's own record only when its hash matches and its path is set.
            // Otherwise a lookup by hash lets identical bytes already stored under any record skip
            // the upload.
            val remoteImageRecord = if (
                existingRemoteImage != null &&
                existingRemoteImage.contentHash == uploadPayload.contentHash &&
                existingRemoteImage.storageObjectPath.isNotBlank()
            ) {
                existingRemoteImage
            } else {
                noteImageRemoteDataSource.fetchRemoteNoteImageByContentHash(uploadPayload.contentHash)
            }

            val needsUpload = remoteImageRecord == null || remoteImageRecord.storageObjectPath.isBlank()
            val storageObjectPath = if (needsUpload) {
                noteImageUploadTracker.markUploading(localNoteId, localBlock.id)
                // finally clears the uploading mark even when the upload throws, so the block is
                // never left marked as uploading.
                try {
                    noteImageRemoteDataSource.uploadNoteImage(
                        userId = userId,
                        remoteNoteId = remoteNoteId,
                        blockId = localBlock.id,
                        extension = uploadPayload.fileExtension,
                        bytes = uploadPayload.bytes,
                    )
                } finally {
                    noteImageUploadTracker.markUploadFinished(localNoteId, localBlock.id)
                }
            } else {
                remoteImageRecord.storageObjectPath
            }

            // The write is skipped only when the block's record already matches every field. A
            // record found only by hash still gets a row for this block.
            val needsMetadataWrite = existingRemoteImage == null ||
                needsUpload ||
                existingRemoteImage.storageObjectPath != storageObjectPath ||
                existingRemoteImage.contentHash != uploadPayload.contentHash ||
                existingRemoteImage.localPath != localUri ||
                existingRemoteImage.mimeType != uploadPayload.mimeType

            if (!needsMetadataWrite) return@forEach

            noteImageRemoteDataSource.saveRemoteNoteImage(
                RemoteNoteImageMutation(
                    id = existingRemoteImage?.id ?: randomUuid(),
                    userId = userId,
                    remoteNoteId = remoteNoteId,
                    blockId = localBlock.id,
                    storageObjectPath = storageObjectPath,
                    localPath = localUri,
                    mimeType = uploadPayload.mimeType,
                    contentHash = uploadPayload.contentHash,
                    clientUpdatedAt = toIsoString(note.dateModified),
                    deviceId = deviceId,
                )
            )
        }
    }
}
