package com.torredex.notes.sync

import com.torredex.notes.data.repository.LocalSyncStateRepository
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

// This file holds one part of the SyncCoordinator class: the pull of remote changes
// from the server, which fetches events since the stored cursor, loads the records
// they refer to, applies them locally and then advances the cursor.
//
// Members used here but declared in other parts of the class:
//   private suspend fun fetchRemoteGroups(remoteIds: List<String>): List<RemoteGroupRecord>
//   private suspend fun applyRemoteNote(remoteNote: RemoteNoteRecord, remoteNoteImages: List<RemoteNoteImageRecord>? = null)
//   private suspend fun applyRemoteGroup(remoteGroup: RemoteGroupRecord)
//   private fun nowMillis(): Long
//   private suspend fun applyRemoteMembership(...)
//   private suspend fun applyRemoteNoteImage(...)
//   private suspend fun fetchRemoteMemberships(...)
//   private suspend fun fetchRemoteNote(...)
//   private suspend fun fetchRemoteNoteAudioRecords(...)
//   private suspend fun fetchRemoteNoteImages(...)
//   private suspend fun fetchRemoteNotes(...)
class SyncCoordinator(
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val supabaseClientProvider: SupabaseClientProvider
    ,
) {
    private companion object {
        const val SYNC_EVENT_CURSOR_KEY = "sync.events.cursor"
        const val SYNC_EVENT_BATCH_SIZE = 200L
    }

    private suspend fun pullRemoteChanges(userId: String) {
        val client = supabaseClientProvider.requireClient()
        // A missing or non-numeric stored cursor starts from 0.
        var cursor = localSyncStateRepository.getCursor(SYNC_EVENT_CURSOR_KEY)?.toLongOrNull() ?: 0L

        while (true) {
            val events = client.from("sync_events")
                .select(Columns.ALL) {
                    // Strictly greater than the cursor, in ascending id order, so each batch
                    // starts right after the last event applied.
                    filter { gt("id", cursor) }
                    order("id", Order.ASCENDING)
                    limit(SYNC_EVENT_BATCH_SIZE)
                }
                .decodeList<RemoteSyncEvent>()
            // Returns without rewriting the cursor.
            if (events.isEmpty()) return

            val noteIds = events.filter { it.tableName == "remote_notes" }.map { it.recordId }.distinct()
            val groupIds = events.filter { it.tableName == "remote_note_groups" }.map { it.recordId }.distinct()
            val membershipIds =
                events.filter { it.tableName == "remote_note_group_memberships" }.map { it.recordId }.distinct()
            val imageIds = events.filter { it.tableName == "remote_note_images" }.map { it.recordId }.distinct()
            val audioIds = events.filter { it.tableName == "remote_note_audio" }.map { it.recordId }.distinct()

            val remoteMemberships = fetchRemoteMemberships(membershipIds).associateBy { it.id }
            val remoteImages = fetchRemoteNoteImages(imageIds).associateBy { it.id }
            val remoteAudio = fetchRemoteNoteAudioRecords(audioIds).associateBy { it.id }
            // Notes referenced by changed images, audio or memberships are fetched too, so those
            // records are applied with their note loaded in the same batch.
            val allNoteIds =
                (noteIds + remoteImages.values.map { it.remoteNoteId } +
                    remoteAudio.values.map { it.remoteNoteId } +
                    remoteMemberships.values.map { it.noteId }).distinct()
            val allGroupIds = (groupIds + remoteMemberships.values.map { it.groupId }).distinct()
            val remoteNotes = fetchRemoteNotes(allNoteIds).associateBy { it.id }
            val remoteGroups = fetchRemoteGroups(allGroupIds).associateBy { it.id }
            // Holds every image of each involved note, not only the changed ones. An empty id list
            // skips the query.
            val remoteNoteImagesByNoteId =
                if (allNoteIds.isEmpty()) {
                    emptyMap()
                } else {
                    client.from("remote_note_images")
                        .select(Columns.ALL) {
                            filter { isIn("remote_note_id", allNoteIds) }
                        }
                        .decodeList<RemoteNoteImageRecord>()
                        .groupBy { it.remoteNoteId }
                }

            events.forEach { event ->
                when (event.tableName) {
                    "remote_notes" ->
                        remoteNotes[event.recordId]?.let {
                            applyRemoteNote(it, remoteNoteImagesByNoteId[it.id])
                        }
                    "remote_note_groups" ->
                        remoteGroups[event.recordId]?.let { applyRemoteGroup(it) }
                    "remote_note_images" ->
                        remoteImages[event.recordId]?.let {
                            applyRemoteNoteImage(it, remoteNotes, remoteNoteImagesByNoteId)
                        }
                    "remote_note_audio" ->
                        remoteAudio[event.recordId]?.let { audio ->
                            val note = remoteNotes[audio.remoteNoteId] ?: fetchRemoteNote(audio.remoteNoteId)
                            // Null when neither this batch's fetch nor the single fetch found the
                            // note, and the audio event is then skipped.
                            if (note != null) {
                                applyRemoteNote(note)
                            }
                        }
                    "remote_note_group_memberships" ->
                        remoteMemberships[event.recordId]?.let {
                            applyRemoteMembership(it, remoteNotes, remoteGroups, remoteNoteImagesByNoteId)
                        }
                }
                // The cursor moves past every event, including ones whose record was not fetched
                // or whose table name matches no branch. Those events are never retried.
                cursor = event.id
            }
            // The cursor is stored only after the whole batch is applied, so if any apply throws,
            // the stored cursor is unchanged and the whole batch is pulled again next time.
            localSyncStateRepository.upsertCursor(
                SYNC_EVENT_CURSOR_KEY,
                cursor.toString(),
                nowMillis()
            )

            // A batch shorter than the limit means no events remain. With 450 pending events the
            // loop reads 200, 200 and 50, then stops after the third query.
            if (events.size < SYNC_EVENT_BATCH_SIZE) return
        }
    }
}
