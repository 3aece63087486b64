/*
 * Keeps note-audio metadata rows in the remote_note_audio table and their files in the note-audio
 * storage bucket through a Supabase client obtained via requireClient on each call. Reads are
 * PostgREST selects that drop soft-deleted rows after decoding. Row writes and deletes go through
 * the save_remote_note_audio and delete_remote_note_audio RPCs, while file uploads and removals
 * hit storage directly. Storage paths follow userId/remoteNoteId/blockId.extension, and every
 * successful upload or delete of a path evicts that path from the in-memory signed-URL cache.
 */
package com.torredex.notes.sync

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.rpc
import io.github.jan.supabase.storage.storage
import kotlin.time.Duration.Companion.minutes
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class NoteAudioRemoteDataSource(
    private val supabaseClientProvider: SupabaseClientProvider,
) {
    /**
     * Keyed by storage object path; uploadNoteAudio and deleteStorageObjects evict the entry for
     * each path they touch.
     */
    private val signedAudioUrlCache = mutableMapOf<String, CachedSignedAudioUrl>()

    /**
     * A non-blank server URL wins. Otherwise a non-blank path u1/n1/b1.m4a becomes
     * supabase-note-audio:u1/n1/b1.m4a. If both are blank the result is null.
     */
    fun toResolvableAudioUri(record: RemoteNoteAudioRecord): String? =
        record.serverAudioUrl?.takeIf { it.isNotBlank() }
            ?: record.storageObjectPath.takeIf { it.isNotBlank() }?.let { "supabase-note-audio:$it" }

    suspend fun fetchRemoteNoteAudioByContentHash(contentHash: String): RemoteNoteAudioRecord? {
        return supabaseClientProvider.requireClient()
            .from("remote_note_audio")
            .select(columns = Columns.ALL) {
                filter {
                    eq("content_hash", contentHash)
                }
                // Only the newest row by updated_at is fetched, and it is then discarded if
                // soft-deleted or pathless. An older live row with the same hash is therefore
                // never returned.
                order(column = "updated_at", order = Order.DESCENDING)
                limit(count = 1)
            }
            .decodeList<RemoteNoteAudioRecord>()
            .firstOrNull { record ->
                record.deletedAt == null && record.storageObjectPath.isNotBlank()
            }
    }

    /**
     * Returns all live audio rows of one remote note; the deletedAt filter runs client-side after
     * decoding.
     */
    suspend fun fetchRemoteNoteAudio(remoteNoteId: String): List<RemoteNoteAudioRecord> {
        return supabaseClientProvider.requireClient().from("remote_note_audio")
            .select(columns = Columns.ALL) {
                filter { eq("remote_note_id", remoteNoteId) }
            }
            .decodeList<RemoteNoteAudioRecord>()
            .filter { row -> row.deletedAt == null }
    }

    suspend fun fetchRemoteNoteAudioByStorageObjectPath(storageObjectPath: String): List<RemoteNoteAudioRecord> {
        return supabaseClientProvider.requireClient()
            .from("remote_note_audio")
            .select(columns = Columns.ALL) {
                filter {
                    eq("storage_object_path", storageObjectPath)
                }
            }
            .decodeList<RemoteNoteAudioRecord>()
            .filter { row -> row.deletedAt == null }
    }

    suspend fun uploadNoteAudio(
        userId: String,
        remoteNoteId: String,
        blockId: String,
        fileExtension: String,
        bytes: ByteArray,
        upsert: Boolean = true,
    ): String {
        // With upsert true, an existing object at this path is overwritten, so re-uploading a
        // block with the same extension lands on the same path.
        val path = buildStorageObjectPath(userId, remoteNoteId, blockId, fileExtension)
        supabaseClientProvider.requireClient().storage
            .from("note-audio")
            .upload(path = path, data = bytes) {
                this.upsert = upsert
            }
        // Runs only after the upload returns. If the upload throws, the cached entry stays.
        invalidateSignedAudioUrl(path)
        return path
    }

    suspend fun deleteStorageObjects(paths: List<String>) {
        // For example, [" a/b.m4a", "a/b.m4a", " "] becomes [a/b.m4a], so blank and duplicate
        // paths never reach the storage delete.
        val normalizedPaths = paths
            .asSequence()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        // With nothing usable left, no storage request is made at all.
        if (normalizedPaths.isEmpty()) {
            return
        }

        supabaseClientProvider.requireClient().storage
            .from("note-audio")
            .delete(*normalizedPaths.toTypedArray())
        normalizedPaths.forEach(::invalidateSignedAudioUrl)
    }

    suspend fun saveRemoteNoteAudio(mutation: RemoteNoteAudioMutation): RemoteNoteAudioRecord {
        val client = supabaseClientProvider.requireClient()
        // Without a current session this throws IllegalStateException before any request. With a
        // session, the signed-in user's id replaces the mutation's id unless the user is null.
        val session = client.auth.currentSessionOrNull()
            ?: error("Cannot save note audio without an authenticated Supabase session")
        // Prefer the id of the signed-in user over the one carried by the mutation.
        return client
            .postgrest
            .rpc(
                "save_remote_note_audio",
                mutation.toSaveRemoteNoteAudioRpcBody(session.user?.id ?: mutation.userId),
            )
            .decodeAs<RemoteNoteAudioRecord>()
    }

    suspend fun deleteRemoteNoteAudio(
        audioId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String,
    ): RemoteNoteAudioRecord {
        // This RPC changes only the metadata row and returns it. The file in storage is removed
        // separately through deleteStorageObjects.
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc(
                "delete_remote_note_audio",
                RemoteDeleteAudioRpcRequest(
                    id = audioId,
                    userId = userId,
                    deletedAt = deletedAt,
                    clientUpdatedAt = clientUpdatedAt,
                    lastModifiedByDeviceId = deviceId,
                ),
            )
            .decodeAs<RemoteNoteAudioRecord>()
    }

    fun buildStorageObjectPath(
        userId: String,
        remoteNoteId: String,
        blockId: String,
        fileExtension: String,
    ): String {
        // For example, ".MP3 " gives mp3 and a blank extension falls back to m4a, so ("u1", "n1",
        // "b1", "") builds u1/n1/b1.m4a.
        val normalizedExtension = fileExtension.trim()
            .trimStart('.')
            .lowercase()
            .ifBlank { "m4a" }
        return "$userId/$remoteNoteId/$blockId.$normalizedExtension"
    }

    private fun invalidateSignedAudioUrl(storageObjectPath: String) {
        signedAudioUrlCache.remove(storageObjectPath)
    }

    companion object {
        private val DEFAULT_SIGNED_URL_DURATION = 30.minutes
        private val SIGNED_URL_REFRESH_BUFFER = 5.minutes
    }
}

/**
 * Maps the mutation onto the RPC's p_-prefixed named parameters. The userId argument, not the
 * mutation's own field, fills p_user_id.
 */
private fun RemoteNoteAudioMutation.toSaveRemoteNoteAudioRpcBody(userId: String): JsonObject = buildJsonObject {
    put("p_id", id)
    put("p_user_id", userId)
    put("p_remote_note_id", remoteNoteId)
    put("p_block_id", blockId)
    put("p_storage_object_path", storageObjectPath)
    put("p_last_modified_by_device_id", lastModifiedByDeviceId)
    put("p_local_path", localPath)
    put("p_server_audio_url", serverAudioUrl)
    put("p_mime_type", mimeType)
    put("p_content_hash", contentHash)
    put("p_duration_ms", durationMs)
    put("p_client_updated_at", clientUpdatedAt)
    put("p_deleted_at", deletedAt)
}
