// Stand-in for the Supabase backend: POST /internal/ai/enhance, the AI proxy behind
// SarvamTextEnhancer. No model: the answer is the request's own "User request" text, tidied.
// Like the real endpoint it needs a signed-in user (401) and spends one AI write from the user's
// ai_usage row: a free write (2), then a rewarded one, then a credit pack write; none left is 402.
package stubs.backend

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

private const val FREE_WRITES = 2

internal fun Route.aiRoutes(state: BackendState) {
    post("/internal/ai/enhance") {
        val user = call.bearerUser(state)
            ?: return@post call.respond(HttpStatusCode.Unauthorized, buildJsonObject { put("error", "Sign in first") })
        val message = runCatching {
            backendJson.parseToJsonElement(call.receiveText()).jsonObject.string("message")
        }.getOrNull()
        val request = message?.let(::userRequest).orEmpty()
        if (request.isBlank()) {
            return@post call.respond(HttpStatusCode.BadRequest, buildJsonObject { put("error", "message is required") })
        }
        if (!state.locked { spendWrite(user.id) }) {
            return@post call.respond(HttpStatusCode.PaymentRequired, buildJsonObject { put("error", "No AI writes left") })
        }
        call.respond(buildJsonObject { put("message", tidy(request)) })
    }
}

/** The text between "User request:" and the optional "Current note context:" section. */
private fun userRequest(message: String): String =
    message.substringAfter("User request:", "").substringBefore("Current note context:").trim()

/** Collapses white space, starts with a capital and ends with a full stop. */
private fun tidy(text: String): String {
    val sentence = text.split(Regex("\\s+")).joinToString(" ").replaceFirstChar { it.uppercaseChar() }
    return if (sentence.last() in ".!?") sentence else "$sentence."
}

private fun BackendState.spendWrite(userId: String): Boolean {
    val usage = aiUsageRow(userId)
    val change = when {
        usage.int("free_writes_used") < FREE_WRITES -> "free_writes_used" to usage.int("free_writes_used") + 1
        usage.int("rewarded_writes_pool") > 0 -> "rewarded_writes_pool" to usage.int("rewarded_writes_pool") - 1
        usage.int("credit_pack_balance") > 0 -> "credit_pack_balance" to usage.int("credit_pack_balance") - 1
        else -> return false
    }
    table("ai_usage")[userId] = usage.with(change.first to JsonPrimitive(change.second))
    return true
}
