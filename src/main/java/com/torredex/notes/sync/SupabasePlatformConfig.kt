/*
 * Bundles the Supabase URL, anon key, redirect scheme and host, plus a nullable session manager.
 */
package com.torredex.notes.sync

import io.github.jan.supabase.auth.SessionManager

data class SupabasePlatformConfig(
    val url: String,
    val anonKey: String,
    val redirectScheme: String,
    val redirectHost: String,
    val sessionManager: SessionManager?,
)
