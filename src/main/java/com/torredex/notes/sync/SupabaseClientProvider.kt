/*
 * Lazily builds one Supabase client from the platform config, with the Postgrest, Auth, Realtime
 * and Storage plugins installed. The config is read once, when the provider is constructed. If
 * there is no config, isConfigured is false, the accessors return null, and requireClient throws
 * IllegalStateException.
 */
package com.torredex.notes.sync

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.FlowType
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.storage.Storage

class SupabaseClientProvider(
    private val configProvider: SupabasePlatformConfigProvider,
) {
    /**
     * Because the config is read only here, later changes to it are not seen by this instance.
     */
    private val config = configProvider.getConfigOrNull()

    private val client: SupabaseClient? by lazy {
        // With no config, the lazy value caches null and no client is ever created.
        val currentConfig = config ?: return@lazy null

        createSupabaseClient(
            supabaseUrl = currentConfig.url,
            supabaseKey = currentConfig.anonKey,
        ) {
            install(Postgrest)
            install(Auth) {
                // PKCE sign-in returns to the app through a redirect built from this scheme and
                // host.
                flowType = FlowType.PKCE
                scheme = currentConfig.redirectScheme
                host = currentConfig.redirectHost
                currentConfig.sessionManager?.let { sessionManager = it }
            }
            install(Realtime)
            install(Storage)
        }
    }

    val isConfigured: Boolean
        get() = config != null

    fun configOrNull(): SupabasePlatformConfig? = config

    fun clientOrNull(): SupabaseClient? = client

    fun requireClient(): SupabaseClient {
        return checkNotNull(clientOrNull()) {
            "Supabase is not configured for this build"
        }
    }
}
