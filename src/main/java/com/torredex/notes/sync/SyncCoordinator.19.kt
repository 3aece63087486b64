package com.torredex.notes.sync

class SyncCoordinator(
    private val noteImageRemoteDataSource: NoteImageRemoteDataSource
) {
    private suspend fun deleteRemoteNoteImages(
        remoteNoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String
    ) {
        // Storage checks run before the image rows are deleted, so this note's own rows still
        // count as references.
        val remoteImages = noteImageRemoteDataSource.fetchRemoteNoteImages(remoteNoteId)
        if (remoteImages.isEmpty()) return

        // Only storage objects that no other note still references are removed.
        val storagePathsToDelete = remoteImages
            .map { it.storageObjectPath }
            .distinct()
            .filter { storageObjectPath ->
                val activeReferences = noteImageRemoteDataSource.fetchRemoteNoteImagesByStorageObjectPath(storageObjectPath)
                // A path is deleted only when it still has references and all of them belong to
                // this note; a path with no references at all is kept.
                activeReferences.isNotEmpty() && activeReferences.all { it.remoteNoteId == remoteNoteId }
            }

        noteImageRemoteDataSource.deleteStorageObjects(storagePathsToDelete)

        // Every image row of the note is deleted, including rows whose shared storage object was
        // kept.
        remoteImages.forEach { remoteImage ->
            noteImageRemoteDataSource.deleteRemoteNoteImage(
                remoteImageId = remoteImage.id,
                userId = userId,
                deletedAt = deletedAt,
                clientUpdatedAt = clientUpdatedAt,
                deletedByDeviceId = deviceId
            )
        }
    }
}
