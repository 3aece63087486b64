/*
 * An empty RPC request configuration that leaves every request option at its default.
 */
package com.torredex.notes.sync

import io.github.jan.supabase.postgrest.query.request.RpcRequestBuilder

private val DeleteRemoteNoteRpc: RpcRequestBuilder.() -> Unit = {}
