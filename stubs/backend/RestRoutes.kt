// Stand-in for the Supabase backend: PostgREST (/rest/v1). Selects on the app's tables with the
// filters it uses (eq, gt, in), order and limit; the ai_usage upsert and update; and the RPCs the
// app calls: save_*/delete_* for notes, groups, memberships, images and audio (each records a
// sync_events row the user's other devices pull), set_profile_username, grant_rewarded_credit and
// the Circle RPCs (CircleFunctions.kt).
// Rows are scoped to the user of the Bearer token, as row-level security would do.
package stubs.backend

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private val RECORD_COLUMNS = listOf("created_at", "updated_at", "client_updated_at", "deleted_at", "version", "last_modified_by_device_id")

/** The synced tables and their columns (besides id and user_id). */
private val SYNCED_TABLES = mapOf(
    "remote_notes" to listOf(
        "title", "content", "image_path", "is_favorite", "is_archived", "is_pinned", "color", "background_pattern",
    ) + RECORD_COLUMNS,
    "remote_note_groups" to listOf("name", "color", "icon_name") + RECORD_COLUMNS,
    "remote_note_group_memberships" to listOf("note_id", "group_id") + RECORD_COLUMNS,
    "remote_note_images" to listOf(
        "remote_note_id", "block_id", "local_path", "storage_object_path", "server_image_url", "mime_type", "content_hash",
    ) + RECORD_COLUMNS,
    "remote_note_audio" to listOf(
        "remote_note_id", "block_id", "local_path", "storage_object_path", "server_audio_url", "mime_type", "content_hash",
        "duration_ms",
    ) + RECORD_COLUMNS,
)

private val SAVE_FUNCTIONS = mapOf(
    "save_remote_note" to "remote_notes",
    "save_remote_note_group" to "remote_note_groups",
    "save_remote_note_group_membership" to "remote_note_group_memberships",
    "save_remote_note_image" to "remote_note_images",
    "save_remote_note_audio" to "remote_note_audio",
)

private val DELETE_FUNCTIONS = SAVE_FUNCTIONS.mapKeys { (name, _) -> name.replaceFirst("save_", "delete_") }

/** Tables keyed by user_id rather than id. */
private val USER_KEYED_TABLES = setOf("user_profile", "ai_usage")

private val READABLE_TABLES = SYNCED_TABLES.keys + USER_KEYED_TABLES + "sync_events"

private val USERNAME_RULE = Regex("^[a-z0-9][a-z0-9_]{2,29}$")

internal fun Route.restRoutes(state: BackendState) {
    route("/rest/v1") {
        post("/rpc/{function}") {
            val user = call.restUser(state) ?: return@post
            if (user == ANONYMOUS) {
                return@post call.respondRestError(HttpStatusCode.Unauthorized, "42501", "permission denied: sign in first")
            }
            val function = call.parameters["function"].orEmpty()
            val text = call.receiveText()
            val parameters = if (text.isBlank()) JsonObject(emptyMap()) else backendJson.parseToJsonElement(text).jsonObject
            val result = state.locked { callFunction(function, parameters, user.id) }
            when (result) {
                is RpcResult.Ok -> call.respond(result.value)
                is RpcResult.Failed -> call.respondRestError(result.status, result.code, result.message)
            }
        }

        get("/{table}") {
            val tableName = call.parameters["table"].orEmpty()
            if (tableName !in READABLE_TABLES) return@get call.respondUnknownTable(tableName)
            val user = call.restUser(state) ?: return@get
            val query = call.request.queryParameters
            val rows = state.locked { table(tableName).values.filter { it.string("user_id") == user.id }.toList() }
            // Only eq, gt and in are understood as filter operators, and any other operator
            // PostgREST accepts, such as neq, lt, gte, like or is, makes no row match here instead
            // of being applied.
            var selected = rows.filter { row -> matchesFilters(row, query.entries()) }
            query["order"]?.let { order ->
                val column = order.substringBefore('.')
                val comparator = Comparator<JsonObject> { a, b -> compareValues(a[column], b[column]) }
                selected = selected.sortedWith(if (order.split('.').getOrNull(1) == "desc") comparator.reversed() else comparator)
            }
            query["limit"]?.toIntOrNull()?.let { selected = selected.take(it) }
            call.respond(JsonArray(selected))
        }

        // Upsert; only ai_usage is written this way.
        post("/{table}") {
            val tableName = call.parameters["table"].orEmpty()
            if (tableName != "ai_usage") return@post call.respondUnknownTable(tableName)
            val user = call.restUser(state) ?: return@post
            val body = backendJson.parseToJsonElement(call.receiveText())
            val rows = (body as? JsonArray)?.map { it.jsonObject } ?: listOf(body.jsonObject)
            if (rows.any { it.string("user_id") != user.id }) {
                return@post call.respondRestError(HttpStatusCode.Forbidden, "42501", "new row violates row-level security policy for table \"$tableName\"")
            }
            val merge = call.request.headers.getAll("Prefer").orEmpty().any { "resolution=merge-duplicates" in it }
            val written = state.locked {
                val stored = table(tableName)
                if (!merge && rows.any { it.string("user_id") in stored }) return@locked null
                rows.map { row ->
                    // A new row takes the table's column defaults (zero counters) for what it omits.
                    val merged = JsonObject(aiUsageRow(user.id) + row)
                    stored[user.id] = merged
                    merged
                }
            } ?: return@post call.respondRestError(HttpStatusCode.Conflict, "23505", "duplicate key value violates unique constraint \"${tableName}_pkey\"")
            call.respondWritten(written, HttpStatusCode.Created)
        }

        // Update; only ai_usage is written this way.
        patch("/{table}") {
            val tableName = call.parameters["table"].orEmpty()
            if (tableName != "ai_usage") return@patch call.respondUnknownTable(tableName)
            val user = call.restUser(state) ?: return@patch
            val changes = backendJson.parseToJsonElement(call.receiveText()).jsonObject - "user_id"
            val query = call.request.queryParameters.entries()
            val written = state.locked {
                val stored = table(tableName)
                stored.values
                    .filter { it.string("user_id") == user.id && matchesFilters(it, query) }
                    .map { row -> JsonObject(row + changes).also { stored[user.id] = it } }
            }
            call.respondWritten(written, HttpStatusCode.NoContent)
        }
    }
}

internal sealed interface RpcResult {
    data class Ok(val value: JsonElement) : RpcResult
    data class Failed(val status: HttpStatusCode, val code: String, val message: String) : RpcResult
}

private fun BackendState.callFunction(function: String, parameters: JsonObject, userId: String): RpcResult {
    SAVE_FUNCTIONS[function]?.let { return saveRecord(it, parameters, userId) }
    DELETE_FUNCTIONS[function]?.let { return deleteRecord(it, parameters, userId) }
    return when (function) {
        "set_profile_username" -> setProfileUsername(parameters.string("p_username").orEmpty(), userId)
        "grant_rewarded_credit" -> {
            val usage = aiUsageRow(userId)
            table("ai_usage")[userId] = usage.with(
                "rewarded_writes_pool" to JsonPrimitive(usage.int("rewarded_writes_pool") + 1),
            )
            RpcResult.Ok(JsonPrimitive(true))
        }
        else -> circleFunction(function, parameters, userId)
            ?: RpcResult.Failed(HttpStatusCode.NotFound, "PGRST202", "Could not find the function public.$function")
    }
}

/**
 * Inserts or replaces the caller's record from the p_* parameters: the server keeps created_at
 * of an existing row (unless given), stamps updated_at and bumps version. A write older than the
 * stored change leaves the row as it is.
 */
private fun BackendState.saveRecord(tableName: String, parameters: JsonObject, userId: String): RpcResult {
    val id = parameters.string("p_id")
    if (id.isNullOrBlank()) return RpcResult.Failed(HttpStatusCode.BadRequest, "22004", "p_id is required")
    checkOwner(tableName, id, parameters, userId)?.let { return it }
    val stored = table(tableName)
    val existing = stored[id]
    if (existing != null && isOlder(parameters.string("p_client_updated_at"), existing.string("client_updated_at"))) {
        return RpcResult.Ok(existing)
    }
    val now = BackendState.now()
    val row = buildJsonObject {
        put("id", id)
        put("user_id", userId)
        SYNCED_TABLES.getValue(tableName).forEach { column ->
            val value = when (column) {
                "created_at" -> parameters["p_created_at"]?.takeIf { it != JsonNull } ?: existing?.get("created_at") ?: JsonPrimitive(now)
                "updated_at" -> JsonPrimitive(now)
                "version" -> JsonPrimitive((existing?.get("version")?.jsonPrimitive?.contentOrNull?.toLongOrNull() ?: 0L) + 1)
                else -> parameters["p_$column"] ?: JsonNull
            }
            put(column, value)
        }
    }
    stored[id] = row
    recordSyncEvent(userId, tableName, id)
    return RpcResult.Ok(row)
}

/** Marks the caller's record deleted (a tombstone the other devices pull). */
private fun BackendState.deleteRecord(tableName: String, parameters: JsonObject, userId: String): RpcResult {
    val id = parameters.string("p_id").orEmpty()
    checkOwner(tableName, id, parameters, userId)?.let { return it }
    val existing = table(tableName)[id]
        ?: return RpcResult.Failed(HttpStatusCode.NotFound, "P0002", "No $tableName row with id $id")
    if (isOlder(parameters.string("p_client_updated_at"), existing.string("client_updated_at"))) {
        return RpcResult.Ok(existing)
    }
    val row = existing.with(
        "deleted_at" to (parameters["p_deleted_at"] ?: JsonPrimitive(BackendState.now())),
        "client_updated_at" to (parameters["p_client_updated_at"] ?: existing.getValue("client_updated_at")),
        "last_modified_by_device_id" to (parameters["p_last_modified_by_device_id"] ?: existing.getValue("last_modified_by_device_id")),
        "updated_at" to JsonPrimitive(BackendState.now()),
        "version" to JsonPrimitive(existing.long("version") + 1),
    )
    table(tableName)[id] = row
    recordSyncEvent(userId, tableName, id)
    return RpcResult.Ok(row)
}

/**
 * True when a write made at [incoming] is older than the stored row's change at [stored]: the
 * newer change stays and the older write gets the stored row back (last writer by client time wins).
 */
private fun isOlder(incoming: String?, stored: String?): Boolean {
    if (incoming == null || stored == null) return false
    val parsed = runCatching { Instant.parse(incoming) to Instant.parse(stored) }.getOrNull()
    return if (parsed != null) parsed.first < parsed.second else incoming < stored
}

/** p_user_id must be the caller, and an existing row must be the caller's. */
private fun BackendState.checkOwner(tableName: String, id: String, parameters: JsonObject, userId: String): RpcResult? {
    val claimed = parameters.string("p_user_id")
    val owner = table(tableName)[id]?.string("user_id")
    return if ((claimed != null && claimed != userId) || (owner != null && owner != userId)) {
        RpcResult.Failed(HttpStatusCode.Forbidden, "42501", "permission denied for $tableName row $id")
    } else {
        null
    }
}

private fun BackendState.setProfileUsername(username: String, userId: String): RpcResult {
    if (!USERNAME_RULE.matches(username)) {
        return RpcResult.Failed(
            HttpStatusCode.BadRequest,
            "22023",
            "Username must be 3–30 characters using letters, numbers, or underscores.",
        )
    }
    val profiles = table("user_profile")
    if (profiles.values.any { it.string("username") == username && it.string("user_id") != userId }) {
        return RpcResult.Failed(HttpStatusCode.Conflict, "23505", "Username is already taken")
    }
    val profile = profiles[userId] ?: return RpcResult.Failed(HttpStatusCode.NotFound, "P0002", "No profile")
    profiles[userId] = profile.with("username" to JsonPrimitive(username))
    return RpcResult.Ok(buildJsonObject { put("username", username) })
}

/** The caller's ai_usage row, created with zero counters when absent. */
internal fun BackendState.aiUsageRow(userId: String): JsonObject =
    table("ai_usage").getOrPut(userId) {
        buildJsonObject {
            put("user_id", userId)
            put("free_writes_used", 0)
            put("rewarded_writes_pool", 0)
            put("premium_writes_used", 0)
            put("premium_reset_at", BackendState.now())
            put("credit_pack_balance", 0)
        }
    }

private fun matchesFilters(row: JsonObject, query: Set<Map.Entry<String, List<String>>>): Boolean =
    query.all { (column, values) ->
        if (column in setOf("select", "order", "limit", "offset", "apikey", "on_conflict", "columns")) return@all true
        values.all { filter ->
            val operator = filter.substringBefore('.')
            val operand = filter.substringAfter('.')
            val cell = row[column]?.let { (it as? JsonPrimitive)?.contentOrNull }
            when (operator) {
                "eq" -> cell == operand
                "gt" -> cell != null && compareCells(cell, operand) > 0
                "in" -> cell != null && operand.removePrefix("(").removeSuffix(")").split(',')
                    .map { it.trim().removeSurrounding("\"") }
                    .contains(cell)
                else -> false
            }
        }
    }

private fun compareCells(a: String, b: String): Int {
    val left = a.toLongOrNull()
    val right = b.toLongOrNull()
    return if (left != null && right != null) left.compareTo(right) else a.compareTo(b)
}

private fun compareValues(a: JsonElement?, b: JsonElement?): Int {
    val left = (a as? JsonPrimitive)?.contentOrNull
    val right = (b as? JsonPrimitive)?.contentOrNull
    return when {
        left == null && right == null -> 0
        left == null -> 1
        right == null -> -1
        else -> compareCells(left, right)
    }
}

private val ANONYMOUS = StandInUser(id = "", email = "", createdAt = "")

/**
 * The caller: a signed-in user, [ANONYMOUS] for the anon key (it sees no rows), or null after a
 * 401 was sent for a wrong key or an unknown/expired token.
 */
private suspend fun ApplicationCall.restUser(state: BackendState): StandInUser? {
    if (!hasValidApiKey(state)) {
        respondRestError(HttpStatusCode.Unauthorized, "PGRST301", "Invalid API key")
        return null
    }
    val token = request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()
    if (token == null || token == state.anonKey) return ANONYMOUS
    // Any token that bearerUser does not resolve gets the expired-JWT error here, whether it is
    // expired or malformed. PostgREST answers a malformed token with a different error than an
    // expired one.
    return bearerUser(state) ?: run {
        respondRestError(HttpStatusCode.Unauthorized, "PGRST303", "JWT expired")
        null
    }
}

private suspend fun ApplicationCall.respondWritten(rows: List<JsonObject>, emptyStatus: HttpStatusCode) {
    if (request.headers.getAll("Prefer").orEmpty().any { "return=representation" in it }) {
        // With return=representation this answers 200 for the ai_usage insert as well. PostgREST
        // answers an insert that returns its rows with 201 Created.
        respond(HttpStatusCode.OK, JsonArray(rows))
    } else {
        respond(emptyStatus)
    }
}

private suspend fun ApplicationCall.respondUnknownTable(table: String) =
    respondRestError(HttpStatusCode.NotFound, "PGRST205", "Could not find the table 'public.$table' in the schema cache")

internal fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

internal fun JsonObject.int(key: String): Int = (this[key] as? JsonPrimitive)?.intOrNull ?: 0

private fun JsonObject.long(key: String): Long = string(key)?.toLongOrNull() ?: 0L
