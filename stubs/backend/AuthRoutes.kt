// Stand-in for the Supabase backend: Auth (/auth/v1). The PKCE authorize step shows a plain
// sign-in page where an email is chosen (no real Google), then redirects to redirect_to with a
// one-time code; the code is exchanged for a session after the code_verifier is checked against
// the code_challenge. Also refresh, user and logout.
package stubs.backend

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveParameters
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

internal fun Route.authRoutes(state: BackendState) {
    route("/auth/v1") {
        get("/authorize") {
            val parameters = call.request.queryParameters
            val redirectTo = parameters["redirect_to"]
            val codeChallenge = parameters["code_challenge"]
            when {
                !call.hasValidApiKey(state) -> return@get call.respondAuthError(HttpStatusCode.Unauthorized, "no_api_key", "Invalid API key")
                // Only provider=google passes, whereas Supabase Auth's authorize step serves every
                // provider enabled for the project.
                parameters["provider"] != "google" -> return@get call.respondAuthError(HttpStatusCode.BadRequest, "validation_failed", "Unsupported provider")
                redirectTo.isNullOrBlank() -> return@get call.respondAuthError(HttpStatusCode.BadRequest, "validation_failed", "redirect_to is required")
                // Requests without a code_challenge are refused here, whereas Supabase Auth would
                // run the implicit flow for them.
                codeChallenge.isNullOrBlank() -> return@get call.respondAuthError(HttpStatusCode.BadRequest, "validation_failed", "Only the PKCE flow is served")
            }
            val requestId = state.beginAuthorization(
                PendingAuthorization(
                    redirectTo = redirectTo!!,
                    codeChallenge = codeChallenge!!,
                    codeChallengeMethod = parameters["code_challenge_method"] ?: "plain",
                ),
            )
            call.respondText(signInPage(requestId), ContentType.Text.Html)
        }

        // The sign-in page's form.
        post("/authorize/sign-in") {
            val form = call.receiveParameters()
            val email = form["email"]?.trim()?.lowercase()
            if (email.isNullOrBlank() || !email.contains('@')) {
                return@post call.respondAuthError(HttpStatusCode.BadRequest, "validation_failed", "An email is required")
            }
            val redirect = state.completeAuthorization(form["request"].orEmpty(), email)
                ?: return@post call.respondAuthError(HttpStatusCode.BadRequest, "flow_state_not_found", "Unknown sign-in request")
            call.respondRedirect(redirect, permanent = false)
        }

        post("/token") {
            if (!call.hasValidApiKey(state)) {
                return@post call.respondAuthError(HttpStatusCode.Unauthorized, "no_api_key", "Invalid API key")
            }
            val body = runCatching { backendJson.parseToJsonElement(call.receiveText()).jsonObject }
                .getOrDefault(JsonObject(emptyMap()))
            fun field(name: String) = body[name]?.jsonPrimitive?.content.orEmpty()
            val session = when (call.request.queryParameters["grant_type"]) {
                "pkce" -> state.exchangeCode(field("auth_code"), field("code_verifier"))
                    ?: return@post call.respondAuthError(HttpStatusCode.BadRequest, "bad_code_verifier", "Invalid code or code verifier")
                "refresh_token" -> state.refresh(field("refresh_token"))
                    ?: return@post call.respondAuthError(HttpStatusCode.BadRequest, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                else -> return@post call.respondAuthError(HttpStatusCode.BadRequest, "validation_failed", "Unsupported grant_type")
            }
            call.respond(sessionJson(session, state.user(session.userId)!!))
        }

        get("/user") {
            val user = call.bearerUser(state)
                ?: return@get call.respondAuthError(HttpStatusCode.Unauthorized, "bad_jwt", "invalid JWT: unable to parse or verify signature")
            call.respond(userJson(user))
        }

        post("/logout") {
            val token = call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()
            if (token == null || call.bearerUser(state) == null) {
                return@post call.respondAuthError(HttpStatusCode.Unauthorized, "bad_jwt", "invalid JWT: unable to parse or verify signature")
            }
            state.signOut(token, call.request.queryParameters["scope"] ?: "global")
            call.respond(HttpStatusCode.NoContent)
        }
    }
}

private fun signInPage(requestId: String): String = """
    <!DOCTYPE html>
    <html><head><title>Sign in (stand-in)</title></head>
    <body>
    <h1>Sign in</h1>
    <p>Local stand-in for the Google sign-in: choose the email to sign in with.</p>
    <form method="post" action="/auth/v1/authorize/sign-in">
    <input type="hidden" name="request" value="$requestId">
    <input type="email" name="email" placeholder="you@example.test" required>
    <button type="submit">Continue</button>
    </form>
    </body></html>
""".trimIndent()

private fun sessionJson(session: StandInSession, user: StandInUser): JsonObject = buildJsonObject {
    put("access_token", session.accessToken)
    put("token_type", "bearer")
    put("expires_in", BackendState.SESSION_SECONDS)
    put("expires_at", session.expiresAtEpochSeconds)
    put("refresh_token", session.refreshToken)
    put("user", userJson(user))
}

private fun userJson(user: StandInUser): JsonObject = buildJsonObject {
    put("id", user.id)
    put("aud", "authenticated")
    put("role", "authenticated")
    put("email", user.email)
    put("email_confirmed_at", user.createdAt)
    put("created_at", user.createdAt)
    put("updated_at", user.createdAt)
    // Set to the time of each response, whereas Supabase Auth reports when the user last signed
    // in.
    put("last_sign_in_at", Instant.now().toString())
    putJsonObject("app_metadata") {
        put("provider", "google")
        put("providers", buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive("google")) })
    }
    putJsonObject("user_metadata") {
        put("email", user.email)
        put("full_name", user.email.substringBefore('@'))
    }
    // Always empty here, whereas Supabase Auth lists the provider identities linked to the user.
    put("identities", buildJsonArray { })
    put("is_anonymous", false)
}

/** Auth's error shape: {code, error_code, msg}. */
private suspend fun ApplicationCall.respondAuthError(status: HttpStatusCode, errorCode: String, message: String) {
    respond(
        status,
        buildJsonObject {
            put("code", status.value)
            put("error_code", errorCode)
            put("msg", message)
        },
    )
}
