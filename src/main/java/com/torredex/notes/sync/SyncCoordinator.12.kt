package com.torredex.notes.sync

import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.result.decodeAs
import io.github.jan.supabase.postgrest.rpc

/**
 * Sends note, group and membership writes to Postgres functions over Supabase RPC, decoding each
 * reply into the matching record type.
 */
internal class SyncCoordinator(
    private val localNoteRepository: LocalNoteRepository,
    private val buildVersionProvider: BuildVersionProvider,
    private val supabaseClientProvider: SupabaseClientProvider,
) {
    private suspend fun saveRemoteNote(remoteId: String, mutation: RemoteNoteMutation): RemoteNoteRecord {
        // decodeAs takes its target type from the declared return type, so a reply that does not
        // fit RemoteNoteRecord fails here.
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc("save_remote_note", mutation.toSaveRemoteNoteRpcRequest())
            .decodeAs()
    }

    private suspend fun saveRemoteGroup(remoteId: String, mutation: RemoteGroupMutation): RemoteGroupRecord {
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc("save_remote_note_group", mutation.toSaveRemoteGroupRpcRequest())
            .decodeAs()
    }

    private suspend fun saveRemoteMembership(
        remoteId: String,
        mutation: RemoteMembershipMutation,
    ): RemoteMembershipRecord {
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc("save_remote_note_group_membership", mutation.toSaveRemoteMembershipRpcRequest())
            .decodeAs()
    }

    /**
     * These arguments go to RemoteDeleteRpcRequest by position, so their order here must match its
     * constructor order.
     */
    private suspend fun deleteRemoteNote(
        remoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String,
    ): RemoteNoteRecord {
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc(
                "delete_remote_note",
                RemoteDeleteRpcRequest(
                    remoteId,
                    userId,
                    deletedAt,
                    clientUpdatedAt,
                    deviceId,
                ),
            )
            .decodeAs()
    }

}
