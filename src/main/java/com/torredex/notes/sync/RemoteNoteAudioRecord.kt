package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of remote_note_audio; the audio counterpart of [RemoteNoteImageRecord].
 */
@Serializable
data class RemoteNoteAudioRecord(
    val id: String,
    @SerialName("user_id")
    val userId: String,
    @SerialName("remote_note_id")
    val remoteNoteId: String,
    @SerialName("block_id")
    val blockId: String,
    @SerialName("local_path")
    val localPath: String? = null,
    @SerialName("storage_object_path")
    val storageObjectPath: String,
    @SerialName("server_audio_url")
    val serverAudioUrl: String? = null,
    @SerialName("mime_type")
    val mimeType: String? = null,
    @SerialName("content_hash")
    val contentHash: String? = null,
    @SerialName("duration_ms")
    val durationMs: Long? = null,
    @SerialName("deleted_at")
    val deletedAt: String? = null,
)
