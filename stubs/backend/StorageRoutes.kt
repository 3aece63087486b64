// Stand-in for the Supabase backend: Storage (/storage/v1) for the buckets note-images,
// note-audio and circle-media: upload (with x-upsert), signed URL, download through the signed
// URL, delete. A user may only touch objects under the folder named by their own user id; the
// recipient of a Circle note may also sign its circle-media files.
package stubs.backend

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.contentType
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

private val BUCKETS = setOf("note-images", "note-audio", CIRCLE_BUCKET)

internal fun Route.storageRoutes(state: BackendState) {
    route("/storage/v1/object") {
        post("/sign/{bucket}/{path...}") {
            val (bucket, path) = call.ownedObject(state, read = true) ?: return@post
            if (state.objectAt(bucket, path) == null) {
                return@post call.respondStorageError(HttpStatusCode.NotFound, "not_found", "Object not found")
            }
            val body = backendJson.parseToJsonElement(call.receiveText().ifBlank { "{}" }).jsonObject
            val expiresIn = body["expiresIn"]?.jsonPrimitive?.longOrNull ?: 60L
            val token = state.signObject(bucket, path, expiresIn)
            call.respond(buildJsonObject { put("signedURL", "/object/sign/$bucket/$path?token=$token") })
        }

        // The signed URL: the token alone grants the download.
        get("/sign/{bucket}/{path...}") {
            val bucket = call.parameters["bucket"].orEmpty()
            val path = call.parameters.getAll("path").orEmpty().joinToString("/")
            val signed = state.signedObject(call.request.queryParameters["token"].orEmpty())
            if (signed == null || signed.bucket != bucket || signed.path != path) {
                return@get call.respondStorageError(HttpStatusCode.BadRequest, "InvalidSignature", "Invalid or expired signature")
            }
            val stored = state.objectAt(bucket, path)
                ?: return@get call.respondStorageError(HttpStatusCode.NotFound, "not_found", "Object not found")
            call.respondBytes(stored.bytes, ContentType.parse(stored.contentType))
        }

        post("/{bucket}/{path...}") { upload(state) }
        put("/{bucket}/{path...}") { upload(state) }

        delete("/{bucket}") {
            val user = call.storageUser(state) ?: return@delete
            val bucket = call.parameters["bucket"].orEmpty()
            if (bucket !in BUCKETS) return@delete call.respondStorageError(HttpStatusCode.NotFound, "not_found", "Bucket not found")
            val prefixes = backendJson.parseToJsonElement(call.receiveText()).jsonObject["prefixes"]?.jsonArray.orEmpty()
                .map { it.jsonPrimitive.content }
            // Objects outside the caller's folder are left alone, as the policy would filter them out.
            val removed = prefixes
                .filter { it.substringBefore('/') == user.id && state.removeObject(bucket, it) }
                .map { buildJsonObject { put("name", it); put("bucket_id", bucket) } }
            call.respond(JsonArray(removed))
        }
    }
}

private suspend fun RoutingContext.upload(state: BackendState) {
    val (bucket, path) = call.ownedObject(state) ?: return
    val upsert = call.request.headers["x-upsert"]?.toBoolean() ?: false
    // The body is stored exactly as sent, so a multipart/form-data upload, which Supabase Storage
    // unpacks, would be kept here with its multipart framing around the file bytes.
    val bytes = call.receive<ByteArray>()
    val contentType = call.request.contentType().takeIf { it != ContentType.Any }?.toString()
        ?: ContentType.Application.OctetStream.toString()
    if (!state.putObject(bucket, path, StoredObject(bytes, contentType), upsert)) {
        return call.respondStorageError(HttpStatusCode.Conflict, "Duplicate", "The resource already exists")
    }
    call.respond(
        buildJsonObject {
            // The Id is a name-based UUID of bucket and path, so every upload to the same path
            // reports the same Id. Supabase Storage generates the id of the stored object instead.
            put("Id", UUID.nameUUIDFromBytes("$bucket/$path".toByteArray()).toString())
            put("Key", "$bucket/$path")
        },
    )
}

/** Bucket and path of the request when the caller may use them; otherwise an error was sent. */
private suspend fun ApplicationCall.ownedObject(state: BackendState, read: Boolean = false): Pair<String, String>? {
    val user = storageUser(state) ?: return null
    val bucket = parameters["bucket"].orEmpty()
    val path = parameters.getAll("path").orEmpty().joinToString("/")
    if (bucket !in BUCKETS) {
        respondStorageError(HttpStatusCode.NotFound, "not_found", "Bucket not found")
        return null
    }
    val readableCircleMedia = read && bucket == CIRCLE_BUCKET && state.circleObjectReadableBy(path, user.id)
    if (path.substringBefore('/') != user.id && !readableCircleMedia) {
        respondStorageError(HttpStatusCode.Forbidden, "Unauthorized", "new row violates row-level security policy")
        return null
    }
    return bucket to path
}

private suspend fun ApplicationCall.storageUser(state: BackendState): StandInUser? {
    val user = if (hasValidApiKey(state)) bearerUser(state) else null
    if (user == null) respondStorageError(HttpStatusCode.Unauthorized, "Unauthorized", "Invalid JWT")
    return user
}

private suspend fun ApplicationCall.respondStorageError(status: HttpStatusCode, error: String, message: String) {
    respond(
        status,
        buildJsonObject {
            put("statusCode", status.value.toString())
            put("error", error)
            put("message", message)
        },
    )
}
