package com.torredex.notes.sync

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Every key is always written, and the user id comes from the caller rather than from the
 * mutation.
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
