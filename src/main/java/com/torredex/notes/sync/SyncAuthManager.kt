/*
 * Tracks the Supabase sign-in state and the signed-in user's profile, and exposes both as
 * read-only StateFlows. When a client exists, construction starts a coroutine that maps each
 * session status to an auth state. On sign-in it compares the new user id with the stored
 * "last_sync_user_id" cursor, wipes local user data if the account changed, records the new id and
 * then loads the profile. The profile state moves through Loading to Loaded, Unavailable or Error
 * inside refreshUserProfile, which the session collector, ensureUserProfile and updateUsername all
 * call. signOut resets local data and both states even when the remote call fails.
 */
package com.torredex.notes.sync

import com.torredex.notes.data.databaseDispatcher
import com.torredex.notes.data.repository.LocalSyncStateRepository
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SyncAuthManager(
    private val supabaseClientProvider: SupabaseClientProvider,
    private val localSyncStateRepository: LocalSyncStateRepository,
) {
    /**
     * The session collector in init runs in this scope, so its database calls happen on
     * databaseDispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + databaseDispatcher)

    /**
     * Without a client the init block launches nothing, so Unconfigured stays the state; with one,
     * Initializing holds until the first session status arrives.
     */
    private val _authState = MutableStateFlow<SyncAuthState>(
        if (supabaseClientProvider.isConfigured) SyncAuthState.Initializing else SyncAuthState.Unconfigured,
    )
    val authState: StateFlow<SyncAuthState> = _authState.asStateFlow()

    private val _profileState = MutableStateFlow<SyncProfileState>(SyncProfileState.Unavailable)
    val profileState: StateFlow<SyncProfileState> = _profileState.asStateFlow()

    init {
        supabaseClientProvider.clientOrNull()?.let { client ->
            scope.launch {
                client.auth.sessionStatus.collect { status ->
                    when (status) {
                        SessionStatus.Initializing -> {
                            _authState.value = SyncAuthState.Initializing
                        }

                        is SessionStatus.Authenticated -> {
                            // A session without a user gives an empty id. That skips the cursor
                            // write below, but Authenticated is still published with an empty
                            // userId.
                            val userId = status.session.user?.id.orEmpty()
                            val email = status.session.user?.email
                            // Detect user account change and clear local DB if needed
                            val lastUserId = localSyncStateRepository.getCursor(
                                "last_sync_user_id",
                            )
                            // A null last id means no user was recorded yet, and an empty id
                            // names no account, so nothing is cleared; a different id clears the
                            // previous account's local data before the new user is published
                            // below.
                            if (lastUserId != null && userId.isNotEmpty() && lastUserId != userId) {
                                localSyncStateRepository.clearAllUserData()
                            }
                            if (userId.isNotEmpty()) {
                                // The stored id, stamped with the current epoch millis, is what
                                // the next Authenticated status compares against.
                                localSyncStateRepository.upsertCursor(
                                    "last_sync_user_id",
                                    userId,
                                    Clock.System.now().toEpochMilliseconds(),
                                )
                            }
                            _authState.value = SyncAuthState.Authenticated(
                                userId = userId,
                                email = email,
                            )
                            // This runs inside the collector, so the next session status is
                            // handled only after the profile fetch finishes.
                            refreshUserProfile()
                        }

                        is SessionStatus.RefreshFailure -> {
                            // A refresh failure keeps local data and the stored user id, unlike
                            // signOut, so signing back in as the same user clears nothing.
                            _authState.value = SyncAuthState.Error("Session refresh failed")
                            _profileState.value = SyncProfileState.Unavailable
                        }

                        is SessionStatus.NotAuthenticated -> {
                            _authState.value = SyncAuthState.SignedOut
                            _profileState.value = SyncProfileState.Unavailable
                        }
                    }
                }
            }
        }
    }

    suspend fun signInWithGoogle() {
        val client = supabaseClientProvider.requireClient()
        // Pass the anon key as a query parameter of the authorize request.
        val anonKey = supabaseClientProvider.configOrNull()?.anonKey.orEmpty()
        // Nothing here sets authState; the collector in init publishes Authenticated once the new
        // session shows up in sessionStatus.
        client.auth.signInWith(Google) {
            if (anonKey.isNotBlank()) {
                queryParams["apikey"] = anonKey
            }
        }
    }

    suspend fun signOut() {
        // Any failure is swallowed, including requireClient throwing when unconfigured, so the
        // local wipe and both state resets below always run.
        runCatching { supabaseClientProvider.requireClient().auth.signOut() }
        localSyncStateRepository.clearAllUserData()
        _authState.value = SyncAuthState.SignedOut
        _profileState.value = SyncProfileState.Unavailable
    }

    suspend fun ensureUserProfile(): SyncUserProfile? {
        // A Loaded profile is returned without a network call; Loading, Error and Unavailable all
        // lead to a new fetch.
        val currentState = _profileState.value
        if (currentState is SyncProfileState.Loaded) {
            return currentState.profile
        }

        // With no client this returns null and leaves profileState as it is, unlike
        // refreshUserProfile, which sets it to Unavailable.
        val client = supabaseClientProvider.clientOrNull() ?: return null
        val session = client.auth.currentSessionOrNull()
        if (session == null) {
            // No session yet; fetch the profile anyway.
            return refreshUserProfile()
        }

        if (session.user == null) return refreshUserProfile()

        return refreshUserProfile()
    }

    suspend fun refreshUserProfile(): SyncUserProfile? {
        val client = supabaseClientProvider.clientOrNull() ?: run {
            _profileState.value = SyncProfileState.Unavailable
            return null
        }

        _profileState.value = SyncProfileState.Loading
        // Only the first decoded row is used. No rows gives Unavailable rather than Error, and any
        // thrown exception becomes Error with its message and a null result.
        return runCatching {
            client.from("user_profile")
                .select(columns = Columns.ALL)
                .decodeList<SyncUserProfile>()
                .firstOrNull()
        }.onSuccess { profile ->
            _profileState.value = if (profile != null) {
                SyncProfileState.Loaded(profile)
            } else {
                SyncProfileState.Unavailable
            }
        }.getOrElse { error ->
            _profileState.value = SyncProfileState.Error(
                error.message ?: "Failed to load sync profile",
            )
            null
        }
    }

    suspend fun updateUsername(username: String): String {
        // Example: "  @Alice " is trimmed to "@Alice", loses the leading "@" and becomes "alice".
        val normalized = username.trim().removePrefix("@").lowercase()
        val result = supabaseClientProvider.requireClient().postgrest.rpc(
            function = "set_profile_username",
            parameters = buildJsonObject {
                put("p_username", normalized)
            },
        ).decodeAs<UsernameUpdateResult>()
        // The refreshed profile is ignored here and its failures are caught inside
        // refreshUserProfile; the returned name comes from the RPC result, and an RPC failure
        // throws to the caller before this line.
        refreshUserProfile()
        return result.username
    }

}
