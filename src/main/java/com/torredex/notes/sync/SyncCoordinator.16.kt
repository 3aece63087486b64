package com.torredex.notes.sync

import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.database.Note
import com.torredex.notes.ui.common.encodeNoteBlocks
import com.torredex.notes.ui.common.parseNoteBlocks
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.VoiceBlock
import kotlinx.datetime.Clock

class SyncCoordinator(
    private val queries: RalsaRaQueries,
    private val noteImageRemoteDataSource: NoteImageRemoteDataSource,
    private val noteAudioRemoteDataSource: NoteAudioRemoteDataSource
) {
    private suspend fun hydrateRemoteNote(
        remoteNote: RemoteNoteRecord,
        remoteNoteImages: List<RemoteNoteImageRecord>
    ): RemoteNoteRecord {
        // Images are hydrated first and the audio pass parses that output, so both rewrites end up
        // in the returned content.
        val hydratedImages = hydrateNoteContentWithRemoteImages(
            content = remoteNote.content,
            remoteNoteId = remoteNote.id,
            fallbackImagePath = remoteNote.imagePath,
            remoteNoteImages = remoteNoteImages
        )
        val hydratedContent = hydrateNoteContentWithRemoteAudio(
            content = hydratedImages.content,
            remoteNoteId = remoteNote.id
        )
        return remoteNote.copy(
            content = hydratedContent,
            imagePath = hydratedImages.imageUri
        )
    }

    /**
     * Always fetches the image records, because none are passed in.
     */
    private suspend fun hydrateLocalNoteImageReferences(note: Note, remoteNoteId: String): Note {
        val hydratedImages = hydrateNoteContentWithRemoteImages(
            content = note.content,
            remoteNoteId = remoteNoteId,
            fallbackImagePath = note.imageUri
        )
        return note.copy(
            content = hydratedImages.content,
            imageUri = hydratedImages.imageUri
        )
    }

    private suspend fun hydrateNoteContentWithRemoteImages(
        content: String,
        remoteNoteId: String,
        fallbackImagePath: String?,
        remoteNoteImages: List<RemoteNoteImageRecord>? = null
    ): HydratedNoteImages {
        val parsedBlocks = parseNoteBlocks(content)
        val imageBlocks = parsedBlocks.filterIsInstance<ImageBlock>()
        // Without image blocks nothing is fetched and the content string is returned untouched,
        // not re-encoded.
        if (imageBlocks.isEmpty()) {
            return HydratedNoteImages(
                content = content,
                imageUri = fallbackImagePath
            )
        }

        // Passing a list skips the network fetch; an empty list means no fetch and the content
        // comes back unchanged.
        val images = remoteNoteImages ?: noteImageRemoteDataSource.fetchRemoteNoteImages(remoteNoteId)
        // If two records share a blockId, the later one wins.
        val imagesByBlockId = images.associateBy { it.blockId }
        if (imagesByBlockId.isEmpty()) {
            return HydratedNoteImages(
                content = content,
                imageUri = fallbackImagePath
            )
        }

        val hydratedBlocks = parsedBlocks.map { block ->
            if (block !is ImageBlock) {
                return@map block
            }

            // Blocks with no matching record, or whose uri cannot be resolved, are kept as they
            // were.
            val record = imagesByBlockId[block.id] ?: return@map block
            val resolved = noteImageRemoteDataSource.toResolvableImageUri(record) ?: return@map block
            block.copy(
                localUri = resolved,
                mimeType = record.mimeType ?: block.mimeType
            )
        }

        // The last image block's local uri becomes the note's preview image.
        val hydratedFallbackUri = hydratedBlocks
            .filterIsInstance<ImageBlock>()
            .lastOrNull()
            ?.localUri
            ?: fallbackImagePath

        // The content is re-encoded even when no block changed.
        return HydratedNoteImages(
            content = encodeNoteBlocks(hydratedBlocks),
            imageUri = hydratedFallbackUri
        )
    }

    private suspend fun hydrateNoteContentWithRemoteAudio(
        content: String,
        remoteNoteId: String,
        remoteNoteAudio: List<RemoteNoteAudioRecord>? = null
    ): String {
        val parsedBlocks = parseNoteBlocks(content)
        val voiceBlocks = parsedBlocks.filterIsInstance<VoiceBlock>()
        if (voiceBlocks.isEmpty()) {
            return content
        }

        // Same rules as for images: a given list skips the fetch, and an empty one leaves the
        // content as it is.
        val audioRecords = remoteNoteAudio ?: noteAudioRemoteDataSource.fetchRemoteNoteAudio(remoteNoteId)
        val audioByBlockId = audioRecords.associateBy { it.blockId }
        if (audioByBlockId.isEmpty()) {
            return content
        }

        val hydratedBlocks = parsedBlocks.map { block ->
            if (block !is VoiceBlock) {
                return@map block
            }

            val record = audioByBlockId[block.id] ?: return@map block
            val resolvedUri = noteAudioRemoteDataSource.toResolvableAudioUri(record)
                ?: return@map block

            block.copy(
                filePath = resolvedUri,
                durationMs = record.durationMs ?: block.durationMs
            )
        }

        return encodeNoteBlocks(hydratedBlocks)
    }

    private fun insertLocalNote(remoteNote: RemoteNoteRecord): Long {
        return queries.transactionWithResult {
            // The creation date is the local insert time, not any timestamp from the remote
            // record.
            queries.insertNote(
                title = remoteNote.title,
                category = remoteNote.category,
                content = remoteNote.content,
                creationDate = Clock.System.now().toEpochMilliseconds(),
                imageUri = remoteNote.imagePath,
                locationLatitude = remoteNote.latitude,
                locationLongitude = remoteNote.longitude,
                createdBy = ""
            )
            // Read the row id inside the same transaction as the insert, so it is this note's id
            // and not one from a later insert.
            queries.lastInsertRowId().executeAsOne()
        }
    }
}
