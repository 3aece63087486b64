/*
 * Wraps Supabase Postgres RPC calls and the circle-media storage bucket to manage Circle friends,
 * invites, friend requests and notes exchanged between friends. Most methods call one named RPC
 * and decode its JSON reply into the declared type. Reading notes turns stored asset paths into
 * 30-minute signed URLs: listNotes does this for each summary's image, and getNote does it for
 * each image or voice block before re-encoding the content. Sending follows a fixed order of draft
 * creation, asset uploads and finalization, with uploaded files and the draft cleaned up if a
 * later step fails.
 */
package com.torredex.notes.circle

import com.torredex.notes.sync.SupabaseClientProvider
import com.torredex.notes.sync.prepareNoteAudioUpload
import com.torredex.notes.sync.prepareNoteImageUpload
import com.torredex.notes.ui.common.NoteContentCodec
import com.torredex.notes.ui.editor.EditorBlock
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.VoiceBlock
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Caches no client: each method calls requireClient itself, and sendNote calls it more than once,
 * so no client is held between calls.
 */
class CircleRepository(
    private val supabaseClientProvider: SupabaseClientProvider,
) {
    suspend fun listFriends(): List<CircleFriend> =
        supabaseClientProvider.requireClient()
            .postgrest
            .rpc("list_circle_friends")
            .decodeAs()

    suspend fun listRequests(): List<CircleFriendRequest> =
        supabaseClientProvider.requireClient()
            .postgrest
            .rpc("list_circle_friend_requests")
            .decodeAs()

    suspend fun createInvite(): CircleInvite =
        supabaseClientProvider.requireClient()
            .postgrest
            .rpc("create_circle_invite")
            .decodeAs()

    suspend fun regenerateInvite(): CircleInvite =
        supabaseClientProvider.requireClient()
            .postgrest
            .rpc("regenerate_circle_invite")
            .decodeAs()

    /**
     * The keys built in each buildJsonObject are the named arguments of the server function, so
     * renaming a key such as p_token breaks the call even though the Kotlin still compiles.
     */
    suspend fun resolveInvite(token: String): CircleInviteResolution =
        supabaseClientProvider.requireClient()
            .postgrest
            .rpc(
                "resolve_circle_invite",
                buildJsonObject { put("p_token", token) },
            )
            .decodeAs()

    /**
     * Accepting and declining use the same RPC; only the p_accept flag differs between the two.
     */
    suspend fun respondToRequest(
        requestId: String,
        accept: Boolean,
    ): CircleFriendRequestResult =
        supabaseClientProvider.requireClient()
            .postgrest
            .rpc(
                "respond_circle_friend_request",
                buildJsonObject {
                    put("p_request_id", requestId)
                    put("p_accept", accept)
                },
            )
            .decodeAs()

    suspend fun removeFriend(friendId: String): CircleFriendRequestResult =
        supabaseClientProvider.requireClient()
            .postgrest
            .rpc(
                "remove_circle_friend",
                buildJsonObject { put("p_friend_id", friendId) },
            )
            .decodeAs()

    suspend fun sendFriendRequestByUsername(username: String): CircleUsernameRequestResult =
        supabaseClientProvider.requireClient()
            .postgrest
            .rpc(
                "send_circle_friend_request_by_username",
                buildJsonObject { put("p_username", username) },
            )
            .decodeAs()

    /**
     * direction is passed through as given, and p_limit caps the reply at 100 rows with no offset
     * argument, so one call cannot page past the first 100.
     */
    suspend fun listNotes(friendId: String, direction: String): List<CircleNoteSummary> {
        val notes = supabaseClientProvider.requireClient()
            .postgrest
            .rpc(
                "list_circle_notes",
                buildJsonObject {
                    put("p_friend_id", friendId)
                    put("p_direction", direction)
                    put("p_limit", 100)
                },
            )
            .decodeAs<List<CircleNoteSummary>>()
        // One bucket handle is built once and reused for every note in the list.
        val bucket = supabaseClientProvider.requireClient().storage.from(CIRCLE_BUCKET)
        return notes.map { note ->
            // Notes without an image are passed through unchanged.
            val path = note.imageUri?.takeIf { it.isNotBlank() } ?: return@map note
            // A failed signing is turned into a null signedUrl, so one missing file does not fail
            // the whole list; the other notes still get their URLs.
            note.copy(
                signedUrl = runCatching { bucket.createSignedUrl(path, 30.minutes) }.getOrNull(),
            )
        }
    }

    /**
     * Steps run in this order: fetch the detail, sign its assets, optionally mark it opened, then
     * re-encode.
     */
    suspend fun getNote(noteId: String, markOpened: Boolean): CircleNoteDetail {
        val detail = supabaseClientProvider.requireClient()
            .postgrest
            .rpc("get_circle_note", buildJsonObject { put("p_note_id", noteId) })
            .decodeAs<CircleNoteDetail>()
        // hydrateAssets does not catch signing errors, so a failure here throws before the note is
        // marked opened.
        val blocks = hydrateAssets(detail.content, detail.assets)
        if (markOpened) {
            rpcUnit(
                "mark_circle_note_opened",
                buildJsonObject { put("p_note_id", noteId) },
            )
        }
        // The returned content holds signed URLs where circle-asset placeholders were; the assets
        // list in the copy is left unchanged.
        return detail.copy(content = NoteContentCodec.encode(blocks))
    }

    /**
     * Sends [blocks] as a Circle note: creates a draft, uploads every
     * image/voice asset to `circle-media/<userId>/<noteId>/<blockId>.<ext>`,
     * replaces each uploaded block's reference with a `circle-asset:<blockId>`
     * placeholder and finalizes the note. If anything fails after the draft
     * exists, the already-uploaded files are deleted and the draft is
     * aborted (both best-effort) before the error is rethrown.
     */
    suspend fun sendNote(
        recipientId: String,
        title: String,
        blocks: List<EditorBlock>,
        color: String?,
        backgroundPattern: String? = null,
        onProgress: (CircleSendProgress) -> Unit = {},
    ): String {
        val client = supabaseClientProvider.requireClient()
        // This check runs before a draft exists, so failing here needs no cleanup.
        val ownerId = client.auth.currentSessionOrNull()?.user?.id
            ?: error("Sign in to send a Circle note")
        // A fresh id is made on every call, so retrying a send creates a new request id rather
        // than reusing the old one.
        val clientRequestId = randomUuidString()
        // The draft is created outside the try block; if this call fails there is no noteId yet,
        // so nothing is deleted or aborted.
        val draft = supabaseClientProvider.requireClient().postgrest
            .rpc(
                "create_circle_note_draft",
                buildJsonObject {
                    put("p_recipient_id", recipientId)
                    put("p_client_request_id", clientRequestId)
                },
            )
            .decodeAs<CircleDraft>()
        // Used only for the progress total. For example, five blocks holding two images and one
        // voice recording give a total of 3, reported as 0/3, 1/3, 2/3 and 3/3.
        val uploadableBlocks = blocks.filter { it is ImageBlock || it is VoiceBlock }
        val assets = mutableListOf<CircleAssetManifest>()
        val uploadedPaths = mutableListOf<String>()
        val remoteBlocks = mutableListOf<EditorBlock>()
        var done = 0
        // The first report is sent before any upload, so the caller sees the total even if the
        // first upload fails.
        onProgress(CircleSendProgress(done, uploadableBlocks.size))
        val bucket = client.storage.from(CIRCLE_BUCKET)
        try {
            blocks.forEach { block ->
                when (block) {
                    is ImageBlock -> {
                        val prepared = prepareNoteImageUpload(block.localUri, block.mimeType, block.isDrawing)
                            ?: error("Couldn't prepare an image in this note")
                        // Paths nest as owner/note/block. For example, owner u1, note n1, block b1
                        // and extension webp give u1/n1/b1.webp, so each block of a draft gets its
                        // own object.
                        val path = "$ownerId/${draft.noteId}/${block.id}.${sanitizeExtension(prepared.fileExtension)}"
                        // With upsert off, an object already at this path makes the upload fail
                        // instead of being overwritten.
                        bucket.upload(path, prepared.bytes) { upsert = false }
                        // The path is recorded only after its upload returns, so cleanup deletes
                        // only files that were written.
                        uploadedPaths += path
                        assets += CircleAssetManifest(
                            blockId = block.id,
                            assetType = if (block.isDrawing) "drawing" else "image",
                            storagePath = path,
                            mimeType = prepared.mimeType ?: block.mimeType ?: "image/webp",
                            byteSize = prepared.bytes.size.toLong(),
                            contentHash = prepared.contentHash,
                        )
                        // The placeholder replaces the device-local URI, and the block keeps its
                        // position because every block, uploaded or not, is added to remoteBlocks
                        // in the original order.
                        remoteBlocks += block.copy(localUri = "circle-asset:${block.id}")
                        done += 1
                        onProgress(CircleSendProgress(done, uploadableBlocks.size))
                    }
                    is VoiceBlock -> {
                        // Voice recordings follow the same steps as images, but they read a file
                        // path and fall back to audio/mp4.
                        val prepared = prepareNoteAudioUpload(block.localFilePath)
                            ?: error("Couldn't prepare an audio recording in this note")
                        val path = "$ownerId/${draft.noteId}/${block.id}.${sanitizeExtension(prepared.fileExtension)}"
                        bucket.upload(path, prepared.bytes) { upsert = false }
                        uploadedPaths += path
                        assets += CircleAssetManifest(
                            blockId = block.id,
                            assetType = "audio",
                            storagePath = path,
                            mimeType = prepared.mimeType ?: "audio/mp4",
                            byteSize = prepared.bytes.size.toLong(),
                            contentHash = prepared.contentHash,
                        )
                        remoteBlocks += block.copy(localFilePath = "circle-asset:${block.id}")
                        done += 1
                        onProgress(CircleSendProgress(done, uploadableBlocks.size))
                    }
                    else -> remoteBlocks += block
                }
            }
            // The finalize call sends content that holds only placeholders, plus a manifest keyed
            // by blockId; readers later use that key to match each placeholder to its asset.
            val sent = supabaseClientProvider.requireClient().postgrest
                .rpc(
                    "finalize_circle_note",
                    buildJsonObject {
                        put("p_note_id", draft.noteId)
                        put("p_title", title)
                        put("p_content", NoteContentCodec.encode(remoteBlocks))
                        // color and backgroundPattern may be null; put with a null String writes a
                        // JSON null.
                        put("p_color", color)
                        put("p_background_pattern", backgroundPattern)
                        put(
                            "p_assets",
                            buildJsonArray {
                                assets.forEach { asset ->
                                    add(
                                        buildJsonObject {
                                            put("blockId", asset.blockId)
                                            put("assetType", asset.assetType)
                                            put("storagePath", asset.storagePath)
                                            put("mimeType", asset.mimeType)
                                            put("byteSize", asset.byteSize)
                                            put("contentHash", asset.contentHash)
                                        },
                                    )
                                }
                            },
                        )
                    },
                )
                .decodeAs<CircleSentNote>()
            return sent.noteId
        } catch (error: Throwable) {
            // Each cleanup step is wrapped on its own, so a failed delete still lets the abort
            // run, and neither can replace the original error. NonCancellable lets both run in a
            // cancelled send too.
            withContext(NonCancellable) {
                runCatching {
                    // The delete is skipped when nothing was uploaded, for example when preparing
                    // the first image fails.
                    if (uploadedPaths.isNotEmpty()) {
                        bucket.delete(*uploadedPaths.toTypedArray())
                    }
                }
                runCatching {
                    rpcUnit(
                        "abort_circle_note_draft",
                        buildJsonObject { put("p_note_id", draft.noteId) },
                    )
                }
            }
            // The original throwable is rethrown unchanged, including a cancellation, so callers
            // see the real cause and not a cleanup error.
            throw error
        }
    }

    /**
     * Decodes the content and swaps in a signed URL for each block whose id appears in assets.
     * Blocks with no asset pass through unchanged, and assets with no matching block are ignored.
     */
    private suspend fun hydrateAssets(
        content: String,
        assets: List<CircleNoteAsset>,
    ): List<EditorBlock> {
        val byBlockId = assets.associateBy { it.blockId }
        val bucket = supabaseClientProvider.requireClient().storage.from(CIRCLE_BUCKET)
        return NoteContentCodec.decode(content).map { block ->
            val asset = byBlockId[block.id] ?: return@map block
            // Signing is not wrapped, so one unsignable asset fails the whole call, unlike
            // listNotes.
            val url = bucket.createSignedUrl(asset.storagePath, 30.minutes)
            // For an image, mimeType is also replaced by the asset's recorded type. Any other
            // block type with a matching asset is returned as it was, and its URL is discarded.
            when (block) {
                is ImageBlock -> block.copy(
                    localUri = url,
                    mimeType = asset.mimeType,
                )
                is VoiceBlock -> block.copy(localFilePath = url)
                else -> block
            }
        }
    }

    /**
     * The reply body is discarded, but errors from rpc still propagate to the caller.
     */
    private suspend fun rpcUnit(name: String, body: JsonObject) {
        supabaseClientProvider.requireClient().postgrest.rpc(name, body)
    }

    companion object {
        /**
         * This one bucket name is shared by uploads, deletes and signed URLs, so every stored path
         * is relative to it.
         */
        private const val CIRCLE_BUCKET = "circle-media"
    }
}
