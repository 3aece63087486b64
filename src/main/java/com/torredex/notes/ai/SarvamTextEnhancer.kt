/*
 * Sends a user's writing request, with optional note text, to a server endpoint and returns the
 * generated text. generateNoteText refreshes the signed-in session, builds the endpoint from the
 * configured base URL, and posts a JSON body whose single "message" field carries the request. The
 * access token is sent as a bearer header. Timeouts, connectivity failures and error statuses are
 * turned into user-facing messages before the reply's "message" field is read. The extension
 * function at the end decides what counts as a connectivity failure by scanning exception messages
 * along the cause chain.
 */
package com.torredex.notes.ai

import com.torredex.notes.sync.SupabaseClientProvider
import io.github.jan.supabase.auth.auth
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class SarvamTextEnhancer(
    private val supabaseClientProvider: SupabaseClientProvider,
) {
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun generateNoteText(
        request: String,
        noteContext: String,
    ): String {
        val supabase = supabaseClientProvider.requireClient()
        val currentSession = supabase.auth.currentSessionOrNull()

        // Each call refreshes the token first; with no current session it fails before any network
        // request is made.
        val session =
            currentSession?.let {
                try {
                    supabase.auth.refreshSession(it.refreshToken)
                } catch (e: Exception) {
                    // Surface connectivity errors immediately so the user knows why the request
                    // failed. If the refresh failed for another reason, fall back to the
                    // current (possibly stale) session.
                    if (e.isNetworkConnectivityError()) {
                        throw Exception("No internet connection. Please check your network and try again.")
                    }
                    it
                }
            } ?: throw IllegalStateException("Sign in before using AI note generation.")

        // A blank or missing configured URL throws here, before the payload is built or anything
        // is sent.
        val endpoint =
            buildEndpointUrl(
                baseUrl = supabaseClientProvider.configOrNull()?.url.orEmpty(),
            )
        val payload =
            buildJsonObject {
                // For example, request "  shorter " with blank context becomes {"message":"User
                // request:\nshorter\n"}.
                put("message", buildUserMessage(request, noteContext))
            }
        val response =
            try {
                supabase.httpClient.request(endpoint) {
                    method = HttpMethod.Post
                    bearerAuth(session.accessToken)
                    contentType(ContentType.Application.Json)
                    header(HttpHeaders.Accept, ContentType.Application.Json.toString())
                    setBody(payload.toString())

                    // The whole request and each socket read may take up to 100 seconds, while
                    // connecting must finish within 15 seconds.
                    timeout {
                        requestTimeoutMillis = 100_000
                        socketTimeoutMillis = 100_000
                        connectTimeoutMillis = 15_000
                    }
                }
            } catch (
                @Suppress("TooGenericExceptionCaught")
                e: Exception,
            ) {
                // The timeout case is tested first, so an HttpRequestTimeoutException is reported
                // as a slow reply even if its message matches a connectivity phrase; all other
                // exceptions are rethrown unchanged.
                when {
                    e is HttpRequestTimeoutException ->
                        throw Exception(
                            "AI took too long to respond. Your write was returned. Please try again.",
                        )
                    e.isNetworkConnectivityError() ->
                        throw Exception(
                            "No internet connection. Please check your network and try again.",
                        )
                    else -> throw e
                }
            }
        // The body is read before the status check, although the failure messages below do not use
        // it.
        val responseText = response.bodyAsText()
        if (!response.status.isSuccess()) {
            throw Exception(
                when (response.status.value) {
                    HttpStatusCode.Unauthorized.value -> "Sign in before using AI note generation."
                    HttpStatusCode.PaymentRequired.value ->
                        "You're out of AI writes. Watch an ad, buy a credit pack, or go Premium for more."
                    HttpStatusCode.Forbidden.value -> "AI note generation requires an active premium subscription."
                    HttpStatusCode.TooManyRequests.value -> "Too many AI requests. Please try again shortly."
                    HttpStatusCode.GatewayTimeout.value ->
                        "AI took too long to respond. Your write was returned. Please try again."
                    HttpStatusCode.InternalServerError.value,
                    HttpStatusCode.BadGateway.value,
                    HttpStatusCode.ServiceUnavailable.value,
                    -> "AI service is temporarily unavailable. Please try again later."
                    else -> "AI note generation is temporarily unavailable."
                },
            )
        }

        // A reply that is not valid JSON, or not an object, throws from parsing rather than with
        // the empty-response message.
        val root = json.parseToJsonElement(responseText).jsonObject
        // A missing or whitespace-only "message" trims to blank and throws the empty-response
        // error, and a non-primitive value throws from jsonPrimitive; otherwise the trimmed text
        // is returned.
        return root["message"]?.jsonPrimitive?.content
            ?.trim()
            .orEmpty()
            .ifBlank {
                throw Exception("AI note generation returned an empty response.")
            }
    }

    private fun buildUserMessage(
        request: String,
        noteContext: String,
    ): String =
        buildString {
            // The request always comes first under its heading, and the context section, after a
            // blank line, is added only for non-blank context; every line ends with a newline.
            appendLine("User request:")
            appendLine(request.trim())
            if (noteContext.isNotBlank()) {
                appendLine()
                appendLine("Current note context:")
                appendLine(noteContext.trim())
            }
        }

    /**
     * Trailing slashes are trimmed so exactly one slash joins the base URL and the path.
     */
    private fun buildEndpointUrl(baseUrl: String): String =
        if (baseUrl.isBlank()) {
            throw IllegalStateException("Supabase is not configured for this build.")
        } else {
            "${baseUrl.trimEnd('/')}/internal/ai/enhance"
        }
}

/**
 * Returns true if [this] throwable (or any of its causes) is a network connectivity failure
 * rather than an application error — e.g. DNS failure or no route to host.
 */
internal fun Throwable.isNetworkConnectivityError(): Boolean {
    // A null message counts as empty, so for such a throwable only its causes can match; matching
    // is a case-insensitive substring test.
    val msg = this.message?.lowercase() ?: ""
    return msg.contains("hostname") ||
        msg.contains("unable to resolve") ||
        msg.contains("failed to connect") ||
        msg.contains("network is unreachable") ||
        msg.contains("no route to host") ||
        msg.contains("connection refused") ||
        msg.contains("connect timed out") ||
        msg.contains("software caused connection abort") ||
        (cause != null && cause !== this && cause?.isNetworkConnectivityError() == true)
}
