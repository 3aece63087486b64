/*
 * Sends the RevenueCat app user id to a backend sync-profile endpoint, authorized by the current
 * Supabase session, and suppresses repeated calls. syncProfile first checks an in-memory record of
 * the last successful call: if the same user id and premium flag were sent less than 15 minutes
 * ago, it returns true without a request. Otherwise it needs a client, a session, a config and a
 * URL, and returns false if any of them is missing. Only a successful response updates that
 * record, so after a failure the next call tries again.
 */
package com.torredex.notes.sync

import io.github.jan.supabase.auth.auth
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.time.Clock

class RevenueCatProfileBridge(
    private val supabaseClientProvider: SupabaseClientProvider,
) {
    private var lastSyncedAppUserId: String? = null
    private var lastSyncedIsPremium: Boolean? = null
    private var lastSyncedTime: Long = 0L

    suspend fun syncProfile(revenueCatAppUserId: String, isPremium: Boolean): Boolean {
        val now = Clock.System.now().toEpochMilliseconds()
        // Example: a call with the same id and flag at 1,000,000 ms, then again at 1,899,999 ms,
        // gives a gap of 899,999 < 900,000, so it returns true; at 1,900,000 ms it sends a new
        // request.
        if (
            revenueCatAppUserId == lastSyncedAppUserId &&
            isPremium == lastSyncedIsPremium &&
            (now - lastSyncedTime) < 15 * 60 * 1000 // 15 minutes
        ) {
            return true
        }

        val client = supabaseClientProvider.clientOrNull() ?: return false
        val session = client.auth.currentSessionOrNull() ?: return false
        val config = supabaseClientProvider.configOrNull() ?: return false
        val url = config.url ?: return false

        val edgeFunctionUrl = buildBridgeUrl(url)
        // The JSON body carries only the app user id; isPremium is used only in the 15-minute
        // check.
        val payload = buildJsonObject {
            put("revenuecat_app_user_id", revenueCatAppUserId)
        }

        val isSuccess =
            runCatching {
                val response =
                    client.httpClient.request(edgeFunctionUrl) {
                        method = HttpMethod.Post
                        bearerAuth(session.accessToken)
                        header("Accept", "application/json")
                        header("Content-Type", ContentType.Application.Json.toString())
                        setBody(payload.toString())
                    }
                response.status.isSuccess()
            }.getOrDefault(false)

        if (isSuccess) {
            lastSyncedAppUserId = revenueCatAppUserId
            lastSyncedIsPremium = isPremium
            lastSyncedTime = now
        }
        return isSuccess
    }

    /**
     * Trailing slashes are removed first, so "host/" and "host" both give
     * "host/internal/revenuecat/sync-profile" with one slash.
     */
    private fun buildBridgeUrl(baseUrl: String): String =
        baseUrl.trimEnd('/') + "/internal/revenuecat/sync-profile"

    private companion object {
    }
}
