package com.torredex.notes.sync

import io.github.jan.supabase.postgrest.query.request.RpcRequestBuilder

/**
 * A single shared object, so every call reuses the same function instance.
 */
internal object SaveRemoteMembershipRpc : (RpcRequestBuilder) -> Unit {
    // Default request configuration: no extra options.
    override fun invoke(builder: RpcRequestBuilder) {
    }
}
