/*
 * Works with Supabase for note images: storage uploads, deletes and signed URLs in the
 * "note-images" bucket, reads of the "remote_note_images" table, and the save and delete RPCs. An
 * image reference is a "supabase-note-image:" prefix followed by a storage object path.
 * resolveImageUriForDisplay turns such a reference into a signed URL by checking the persisted
 * store, then an in-memory map keyed by path, before asking storage for a fresh one. Uploads and
 * deletes drop the map entry for the affected path, so the next resolution signs the URL again.
 */
package com.torredex.notes.sync

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.rpc
import io.github.jan.supabase.storage.storage
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class NoteImageRemoteDataSource(
    private val supabaseClientProvider: SupabaseClientProvider,
) {
    /**
     * Unlike resolveImageUriForDisplay, this returns whatever URL is remembered without checking
     * validUntilMillis and never contacts storage, so the result may already be expired. Null
     * means nothing is remembered.
     */
    suspend fun getLastKnownSignedUrl(imageUri: String): String? {
        if (!isResolvableRemoteImageUri(imageUri)) return null
        val storageObjectPath = imageUri.removePrefix("supabase-note-image:").trim()
        if (storageObjectPath.isBlank()) return null

        // First check memory cache
        signedImageUrlCache[storageObjectPath]?.let { return it.url }

        // Then check the persisted cache
        return getPersistedNoteImageUrl(storageObjectPath)?.url
    }

    /**
     * Prefers a non-blank serverImageUrl. Otherwise it prefixes a non-blank storage path, so
     * "u/n/b.webp" becomes "supabase-note-image:u/n/b.webp". It returns null if both are blank.
     */
    fun toResolvableImageUri(record: RemoteNoteImageRecord): String? {
        return record.serverImageUrl?.takeIf { it.isNotBlank() }
            ?: record.storageObjectPath
                .takeIf { it.isNotBlank() }
                ?.let { "supabase-note-image:$it" }
    }

    fun isResolvableRemoteImageUri(imageUri: String): Boolean {
        return imageUri.startsWith("supabase-note-image:")
    }

    /**
     * Plain, non-prefixed values such as ordinary URLs pass through unchanged, and blank becomes
     * null. A prefix followed only by whitespace also gives null.
     */
    suspend fun resolveImageUriForDisplay(imageUri: String): String? {
        if (!isResolvableRemoteImageUri(imageUri)) {
            return imageUri.takeIf { it.isNotBlank() }
        }

        val storageObjectPath = imageUri.removePrefix("supabase-note-image:").trim()
        if (storageObjectPath.isBlank()) return null

        val now = nowMillis()
        val persisted = getPersistedNoteImageUrl(storageObjectPath)
        if (persisted != null && persisted.validUntilMillis > now) {
            return persisted.url
        }

        val cached = peekCachedSignedImageUrl(storageObjectPath)
        if (cached != null) {
            return cached
        }

        // If signing throws, neither cache is updated.
        val refreshed = createSignedImageUrl(storageObjectPath)
        // The cached lifetime is the signed duration minus the refresh buffer. With 30 and 5
        // minutes and now = 1,000,000, validUntilMillis = 1,000,000 + 1,500,000 = 2,500,000, so
        // the URL is replaced five minutes before it really expires.
        val validUntilMillis = now +
            signedUrlCacheLifetime(DEFAULT_SIGNED_URL_DURATION).inWholeMilliseconds
        signedImageUrlCache[storageObjectPath] = SignedImageUrlCacheEntry(
            url = refreshed,
            validUntilMillis = validUntilMillis,
        )
        persistNoteImageUrl(storageObjectPath, refreshed, validUntilMillis)
        return refreshed
    }

    /**
     * Sorting by updated_at descending with limit(1) fetches only the newest row for the hash, and
     * the deleted/blank-path check runs on that single row. If that row is soft-deleted, the
     * result is null even when older live rows share the hash.
     */
    suspend fun fetchRemoteNoteImageByContentHash(contentHash: String): RemoteNoteImageRecord? {
        return supabaseClientProvider.requireClient()
            .from("remote_note_images")
            .select {
                filter {
                    eq("content_hash", contentHash)
                }
                order(column = "updated_at", order = Order.DESCENDING)
                limit(1)
            }
            .decodeList<RemoteNoteImageRecord>()
            .firstOrNull { it.deletedAt == null && it.storageObjectPath.isNotBlank() }
    }

    /**
     * Soft-deleted rows are dropped on the client after the query.
     */
    suspend fun fetchRemoteNoteImages(remoteNoteId: String): List<RemoteNoteImageRecord> {
        return supabaseClientProvider.requireClient()
            .from("remote_note_images")
            .select {
                filter {
                    eq("remote_note_id", remoteNoteId)
                }
            }
            .decodeList<RemoteNoteImageRecord>()
            .filter { it.deletedAt == null }
    }

    suspend fun fetchRemoteNoteImagesByStorageObjectPath(storageObjectPath: String): List<RemoteNoteImageRecord> {
        return supabaseClientProvider.requireClient()
            .from("remote_note_images")
            .select {
                filter {
                    eq("storage_object_path", storageObjectPath)
                }
            }
            .decodeList<RemoteNoteImageRecord>()
            // Ignore soft-deleted rows.
            .filter { it.deletedAt == null }
    }

    suspend fun uploadNoteImage(
        userId: String,
        remoteNoteId: String,
        blockId: String,
        fileExtension: String,
        bytes: ByteArray,
        upsert: Boolean = true,
    ): String {
        // The object path depends only on the user, note and block ids plus the extension, so a
        // re-upload for the same block hits the same object. With upsert true, it replaces that
        // object.
        val storageObjectPath = buildStorageObjectPath(
            userId = userId,
            remoteNoteId = remoteNoteId,
            blockId = blockId,
            fileExtension = fileExtension,
        )
        supabaseClientProvider.requireClient()
            .storage
            .from("note-images")
            .upload(storageObjectPath, bytes) {
                this.upsert = upsert
            }
        // This runs only after the upload succeeds, so a cached signed URL for the overwritten
        // object is not served again.
        invalidateSignedImageUrl(storageObjectPath)
        return storageObjectPath
    }

    suspend fun createSignedImageUrl(
        storageObjectPath: String,
        expiresIn: Duration = DEFAULT_SIGNED_URL_DURATION,
    ): String {
        return supabaseClientProvider.requireClient()
            .storage
            .from("note-images")
            .createSignedUrl(storageObjectPath, expiresIn)
    }

    suspend fun deleteStorageObjects(paths: List<String>) {
        // Trimming before distinct merges " a " and "a". An empty or all-blank list returns
        // without a storage call.
        val sanitizedPaths = paths
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        if (sanitizedPaths.isEmpty()) return

        supabaseClientProvider.requireClient()
            .storage
            .from("note-images")
            .delete(*sanitizedPaths.toTypedArray())
        // Cache entries are cleared only if the batch delete did not throw.
        sanitizedPaths.forEach(::invalidateSignedImageUrl)
    }

    suspend fun saveRemoteNoteImage(mutation: RemoteNoteImageMutation): RemoteNoteImageRecord {
        val client = supabaseClientProvider.requireClient()
        // Throws IllegalStateException when signed out. The session's user id overrides
        // mutation.userId, which is used only when the session has no user.
        val session = client.auth.currentSessionOrNull()
            ?: error("Cannot save note images without an authenticated Supabase session")
        val userId = session.user?.id ?: mutation.userId

        return client.postgrest
            .rpc(
                function = "save_remote_note_image",
                parameters = mutation.toSaveRemoteNoteImageRpcBody(userId = userId),
            )
            .decodeAs<RemoteNoteImageRecord>()
    }

    suspend fun deleteRemoteNoteImage(
        imageId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String,
    ): RemoteNoteImageRecord {
        return supabaseClientProvider.requireClient().postgrest
            .rpc(
                function = "delete_remote_note_image",
                parameters = RemoteDeleteImageRpcRequest(
                    id = imageId,
                    userId = userId,
                    deletedAt = deletedAt,
                    clientUpdatedAt = clientUpdatedAt,
                    lastModifiedByDeviceId = deviceId,
                ),
            )
            .decodeAs<RemoteNoteImageRecord>()
    }

    fun buildStorageObjectPath(
        userId: String,
        remoteNoteId: String,
        blockId: String,
        fileExtension: String,
    ): String {
        // Normalizes " .JPG" to "jpg", giving "u1/n1/b1.jpg". A blank extension becomes "webp".
        val normalizedExtension = fileExtension.trim().trimStart('.').lowercase().ifBlank { "webp" }
        return "$userId/$remoteNoteId/$blockId.$normalizedExtension"
    }

    /**
     * Held in memory only, keyed by storage object path, and separate for each instance.
     */
    private val signedImageUrlCache = mutableMapOf<String, SignedImageUrlCacheEntry>()

    private fun peekCachedSignedImageUrl(storageObjectPath: String): String? {
        val now = nowMillis()
        val cached = signedImageUrlCache[storageObjectPath] ?: return null
        // An entry whose validUntilMillis equals now already counts as expired and is evicted.
        if (cached.validUntilMillis <= now) {
            signedImageUrlCache.remove(storageObjectPath)
            return null
        }
        return cached.url
    }

    private fun invalidateSignedImageUrl(storageObjectPath: String) {
        signedImageUrlCache.remove(storageObjectPath)
    }

    private fun signedUrlCacheLifetime(expiresIn: Duration): Duration {
        // Clamped at zero: a signed duration shorter than the buffer gives a zero lifetime, so the
        // entry is already expired when it is written.
        return (expiresIn - SIGNED_URL_REFRESH_BUFFER).coerceAtLeast(Duration.ZERO)
    }

    private fun nowMillis(): Long {
        return Clock.System.now().toEpochMilliseconds()
    }

    companion object {
        private val DEFAULT_SIGNED_URL_DURATION: Duration = 30.minutes
        private val SIGNED_URL_REFRESH_BUFFER: Duration = 5.minutes
    }
}

/**
 * The keys use the p_ parameter names of save_remote_note_image, and null values go out as JSON
 * null. userId comes from the caller rather than the mutation.
 */
private fun RemoteNoteImageMutation.toSaveRemoteNoteImageRpcBody(userId: String): JsonObject = buildJsonObject {
    put("p_id", id)
    put("p_user_id", userId)
    put("p_remote_note_id", remoteNoteId)
    put("p_block_id", blockId)
    put("p_storage_object_path", storageObjectPath)
    put("p_last_modified_by_device_id", lastModifiedByDeviceId)
    put("p_local_path", localPath)
    put("p_server_image_url", serverImageUrl)
    put("p_mime_type", mimeType)
    put("p_content_hash", contentHash)
    put("p_client_updated_at", clientUpdatedAt)
    put("p_deleted_at", deletedAt)
}
