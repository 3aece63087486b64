/*
 * Reads Supabase settings from BuildKonfig and trims each one; a config comes back only when both
 * URL and anon key are non-blank, otherwise null.
 */
package com.torredex.notes.sync

import com.torredex.notes.BuildKonfig

class SupabasePlatformConfigProvider {
    fun getConfigOrNull(): SupabasePlatformConfig? {
        val url = BuildKonfig.SUPABASE_URL.trim()
        val anonKey = BuildKonfig.SUPABASE_ANON_KEY.trim()
        // Only the URL and key are checked, so a blank redirect scheme or host still yields a
        // config.
        if (url.isBlank() || anonKey.isBlank()) {
            return null
        }

        return SupabasePlatformConfig(
            url = url,
            anonKey = anonKey,
            redirectScheme = BuildKonfig.SUPABASE_REDIRECT_SCHEME.trim(),
            redirectHost = BuildKonfig.SUPABASE_REDIRECT_HOST.trim(),
            sessionManager = JvmPreferencesSessionManager()
            
        )
    }
}
