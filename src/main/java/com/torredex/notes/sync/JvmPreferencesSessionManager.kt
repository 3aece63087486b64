package com.torredex.notes.sync

import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.exception.NoSessionFoundException
import io.github.jan.supabase.auth.user.UserSession
import java.util.prefs.Preferences
import kotlinx.serialization.json.Json

class JvmPreferencesSessionManager : SessionManager {
    private val prefs = Preferences.userRoot().node("com.torredex.notes.auth")
    private val key = "supabase_session"
    /**
     * ignoreUnknownKeys lets a session stored with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    override suspend fun loadSession(): UserSession {
        // A missing key throws NoSessionFoundException, which supabase-kt reads as "no session
        // stored" (signed out) rather than as a failure to load one.
        val stored = prefs.get(key, null) ?: throw NoSessionFoundException()
        return json.decodeFromString(UserSession.serializer(), stored)
    }

    override suspend fun saveSession(session: UserSession) {
        prefs.put(key, json.encodeToString(UserSession.serializer(), session))
        // flush forces the write to the backing store right away.
        prefs.flush()
    }

    override suspend fun deleteSession() {
        prefs.remove(key)
        prefs.flush()
    }
}
