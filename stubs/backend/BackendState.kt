// Stand-in for the Supabase backend: the in-memory data behind it (users, sessions, PKCE codes,
// table rows, sync events and stored objects). Every access goes through one lock.
package stubs.backend

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal data class StandInUser(
    val id: String,
    val email: String,
    val createdAt: String,
)

internal data class PendingAuthorization(
    val redirectTo: String,
    val codeChallenge: String,
    val codeChallengeMethod: String,
)

internal data class IssuedCode(
    val userId: String,
    val codeChallenge: String,
    val codeChallengeMethod: String,
)

/** [familyId] is shared by a sign-in's session and the sessions refreshed from it. */
internal data class StandInSession(
    val userId: String,
    val familyId: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresAtEpochSeconds: Long,
)

internal data class StoredObject(
    val bytes: ByteArray,
    val contentType: String,
)

internal data class SignedObject(
    val bucket: String,
    val path: String,
    val expiresAtEpochSeconds: Long,
)

internal class BackendState(val anonKey: String) {
    private val random = SecureRandom()

    private val usersById = LinkedHashMap<String, StandInUser>()
    private val pendingAuthorizations = HashMap<String, PendingAuthorization>()
    private val codes = HashMap<String, IssuedCode>()
    private val sessionsByAccessToken = HashMap<String, StandInSession>()
    private val sessionsByRefreshToken = HashMap<String, StandInSession>()

    /** Table name → primary key → row. */
    private val tables = HashMap<String, LinkedHashMap<String, JsonObject>>()
    private var lastSyncEventId = 0L

    /** "bucket/path" → object. */
    private val objects = HashMap<String, StoredObject>()
    private val signedObjects = HashMap<String, SignedObject>()

    fun <T> locked(block: BackendState.() -> T): T = synchronized(this) { block() }

    fun newToken(): String {
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    // --- auth ---

    fun beginAuthorization(authorization: PendingAuthorization): String = locked {
        newToken().also { pendingAuthorizations[it] = authorization }
    }

    /**
     * Signs the chosen email in (creating the user and its profile on first sign-in) and returns
     * the redirect URL carrying a one-time code, or null for an unknown authorization request.
     */
    fun completeAuthorization(requestId: String, email: String): String? = locked {
        val authorization = pendingAuthorizations.remove(requestId) ?: return@locked null
        val user = userByEmail(email) ?: createUser(email)
        val code = newToken()
        codes[code] = IssuedCode(user.id, authorization.codeChallenge, authorization.codeChallengeMethod)
        val separator = if (authorization.redirectTo.contains('?')) '&' else '?'
        "${authorization.redirectTo}${separator}code=$code"
    }

    /**
     * Redeems a code once; the verifier must match the challenge sent with the authorize step.
     */
    fun exchangeCode(code: String, codeVerifier: String): StandInSession? = locked {
        val issued = codes.remove(code) ?: return@locked null
        val expected = when (issued.codeChallengeMethod.lowercase()) {
            "plain" -> codeVerifier
            else -> Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray()),
            )
        }
        if (expected != issued.codeChallenge) return@locked null
        newSession(issued.userId, familyId = newToken())
    }

    /**
     * Issues a new session. Earlier access tokens stay valid until they expire (as signed tokens
     * do), and refresh tokens until sign-out: the client may refresh without keeping the result.
     */
    fun refresh(refreshToken: String): StandInSession? = locked {
        val old = sessionsByRefreshToken[refreshToken] ?: return@locked null
        newSession(old.userId, old.familyId)
    }

    /**
     * Ends the token's sign-in ("local"), every sign-in of its user ("global") or all the user's
     * other sign-ins ("others").
     */
    fun signOut(accessToken: String, scope: String) = locked {
        val current = sessionsByAccessToken[accessToken] ?: return@locked
        val ends = { session: StandInSession ->
            when (scope) {
                "global" -> session.userId == current.userId
                "others" -> session.userId == current.userId && session.familyId != current.familyId
                else -> session.familyId == current.familyId
            }
        }
        sessionsByAccessToken.values.removeIf(ends)
        sessionsByRefreshToken.values.removeIf(ends)
    }

    fun userForAccessToken(accessToken: String): StandInUser? = locked {
        val session = sessionsByAccessToken[accessToken] ?: return@locked null
        if (session.expiresAtEpochSeconds <= Instant.now().epochSecond) return@locked null
        usersById[session.userId]
    }

    fun user(id: String): StandInUser? = locked { usersById[id] }

    private fun userByEmail(email: String): StandInUser? = usersById.values.firstOrNull { it.email == email }

    private fun createUser(email: String): StandInUser {
        val user = StandInUser(UUID.randomUUID().toString(), email, now())
        usersById[user.id] = user
        // What a trigger on new users does: each user gets a profile row.
        table("user_profile")[user.id] = JsonObject(
            mapOf(
                "user_id" to JsonPrimitive(user.id),
                "email" to JsonPrimitive(email),
                "display_name" to JsonPrimitive(email.substringBefore('@')),
                "username" to JsonPrimitive(null as String?),
                "avatar_url" to JsonPrimitive(null as String?),
                "revenuecat_app_user_id" to JsonPrimitive(null as String?),
                "is_premium" to JsonPrimitive(false),
                "created_at" to JsonPrimitive(user.createdAt),
            ),
        )
        return user
    }

    private fun newSession(userId: String, familyId: String): StandInSession {
        val session = StandInSession(
            userId = userId,
            familyId = familyId,
            accessToken = newToken(),
            refreshToken = newToken(),
            expiresAtEpochSeconds = Instant.now().epochSecond + SESSION_SECONDS,
        )
        sessionsByAccessToken[session.accessToken] = session
        sessionsByRefreshToken[session.refreshToken] = session
        return session
    }

    // --- tables ---

    fun table(name: String): LinkedHashMap<String, JsonObject> = tables.getOrPut(name) { LinkedHashMap() }

    /** Appends the event other devices of the same user pull (ids only grow). */
    fun recordSyncEvent(userId: String, tableName: String, recordId: String) {
        lastSyncEventId += 1
        table("sync_events")[lastSyncEventId.toString()] = JsonObject(
            mapOf(
                "id" to JsonPrimitive(lastSyncEventId),
                "user_id" to JsonPrimitive(userId),
                "table_name" to JsonPrimitive(tableName),
                "record_id" to JsonPrimitive(recordId),
                "created_at" to JsonPrimitive(now()),
            ),
        )
    }

    // --- storage ---

    fun objectAt(bucket: String, path: String): StoredObject? = locked { objects["$bucket/$path"] }

    /** False when the object exists and [upsert] is false. */
    fun putObject(bucket: String, path: String, stored: StoredObject, upsert: Boolean): Boolean = locked {
        val key = "$bucket/$path"
        if (!upsert && key in objects) return@locked false
        objects[key] = stored
        true
    }

    fun removeObject(bucket: String, path: String): Boolean = locked { objects.remove("$bucket/$path") != null }

    fun signObject(bucket: String, path: String, expiresInSeconds: Long): String = locked {
        newToken().also {
            signedObjects[it] = SignedObject(bucket, path, Instant.now().epochSecond + expiresInSeconds)
        }
    }

    fun signedObject(token: String): SignedObject? = locked {
        signedObjects[token]?.takeIf { it.expiresAtEpochSeconds > Instant.now().epochSecond }
    }

    companion object {
        const val SESSION_SECONDS = 3600L

        fun now(): String = Instant.now().toString()
    }
}

internal fun JsonObject.with(vararg entries: Pair<String, JsonElement>): JsonObject =
    JsonObject(this + entries)
