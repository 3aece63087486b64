// Stand-in for the Supabase backend the app talks to (Auth with PKCE, PostgREST tables and RPCs,
// Storage buckets, the /internal/ai/enhance endpoint). A small in-memory Ktor server on loopback
// holding only what the app calls; it is not Supabase and keeps nothing after it stops.
//
// Settings (system property, else environment variable):
//   backend.port / BACKEND_PORT          port on 127.0.0.1, default 54321; 0 takes a free port
//   backend.anonKey / BACKEND_ANON_KEY   the anon key clients must send, default "stand-in-anon-key"
package stubs.backend

import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.response.respond
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

const val DEFAULT_BACKEND_PORT = 54321
const val DEFAULT_ANON_KEY = "stand-in-anon-key"

internal val backendJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = true
}

/**
 * A running stand-in: [url] is what the app's SUPABASE_URL points at.
 */
class BackendStandIn private constructor(
    internal val state: BackendState,
    requestedPort: Int,
) {
    private var server = serve(state, requestedPort)
    val port: Int = runBlocking { server.engine.resolvedConnectors().first().port }
    val anonKey: String get() = state.anonKey
    val url: String get() = "http://127.0.0.1:$port"

    fun stop() {
        server.stop(gracePeriodMillis = 0, timeoutMillis = 1_000)
    }

    /** Serves again on the same port with the same data, after [stop]. */
    fun restart() {
        server = serve(state, port)
    }

    companion object {
        fun start(
            port: Int = setting("backend.port", "BACKEND_PORT")?.toInt() ?: DEFAULT_BACKEND_PORT,
            anonKey: String = setting("backend.anonKey", "BACKEND_ANON_KEY") ?: DEFAULT_ANON_KEY,
        ): BackendStandIn = BackendStandIn(BackendState(anonKey), port)

        private fun serve(state: BackendState, port: Int): EmbeddedServer<*, *> =
            embeddedServer(CIO, port = port, host = "127.0.0.1") {
                backendModule(state)
            }.start(wait = false)

        private fun setting(property: String, environment: String): String? =
            System.getProperty(property)?.takeIf { it.isNotBlank() }
                ?: System.getenv(environment)?.takeIf { it.isNotBlank() }
    }
}

fun main() {
    val backend = BackendStandIn.start()
    println("Backend stand-in listening on ${backend.url} (anon key \"${backend.anonKey}\")")
    Thread.currentThread().join()
}

internal fun Application.backendModule(state: BackendState) {
    install(ContentNegotiation) {
        json(backendJson)
    }
    routing {
        authRoutes(state)
        restRoutes(state)
        storageRoutes(state)
        aiRoutes(state)
    }
}

/**
 * The user whose access token the request carries as Bearer, or null for the anon key, no token
 * or an unknown/expired token.
 */
internal fun ApplicationCall.bearerUser(state: BackendState): StandInUser? {
    val token = request.headers["Authorization"]?.removePrefix("Bearer ")?.trim() ?: return null
    return state.userForAccessToken(token)
}

internal fun ApplicationCall.hasValidApiKey(state: BackendState): Boolean =
    (request.headers["apikey"] ?: request.queryParameters["apikey"]) == state.anonKey

/**
 * PostgREST's error shape ({code, message, details, hint}); supabase-kt shows the message.
 */
internal suspend fun ApplicationCall.respondRestError(status: HttpStatusCode, code: String, message: String) {
    respond(
        status,
        buildJsonObject {
            put("code", code)
            put("message", message)
            put("details", null as String?)
            put("hint", null as String?)
        },
    )
}
