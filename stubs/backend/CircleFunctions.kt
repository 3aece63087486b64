// Stand-in for the Supabase backend: the Circle RPCs (friends, friend requests, invite links and
// notes sent between friends) that CircleRepository calls through /rest/v1/rpc, and the read rule
// of the circle-media bucket. Rows live in the state's tables circle_invites,
// circle_friend_requests, circle_friendships and circle_notes; answers use the camelCase keys
// the app decodes.
package stubs.backend

import io.ktor.http.HttpStatusCode
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Each call in circleFunction reads and rewrites JSON rows in the state's tables, looks up
 * user_profile for names and usernames, and returns RpcResult.Ok or RpcResult.Failed with a
 * status, a SQL-style code and a message; null means the name is not a Circle RPC. Friendship rows
 * are keyed by pairKey, the two user ids sorted and joined with "|", so either order finds the
 * same row. A friend request moves from pending to accepted or rejected, and a rejected one can be
 * set back to pending. A note moves from draft to sent through finalizeNote, which first requires
 * each asset to exist in circle-media under "sender/noteId/", or from draft to aborted. Only sent
 * notes are listed, returned, opened, or make their media readable to the recipient.
 */
internal const val CIRCLE_BUCKET = "circle-media"

/** The answer of a Circle RPC, or null when [function] is not one of them. */
internal fun BackendState.circleFunction(function: String, parameters: JsonObject, userId: String): RpcResult? =
    when (function) {
        "list_circle_friends" -> RpcResult.Ok(JsonArray(friendIds(userId).map { friendJson(userId, it) }))
        "list_circle_friend_requests" -> RpcResult.Ok(
            JsonArray(
                table("circle_friend_requests").values
                    .filter { it.string("recipient_id") == userId && it.string("status") in setOf("pending", "rejected") }
                    .sortedByDescending { it.string("created_at") }
                    .map { request ->
                        val sender = request.string("sender_id").orEmpty()
                        buildJsonObject {
                            put("requestId", request.string("id"))
                            put("senderId", sender)
                            put("displayName", displayName(sender))
                            put("username", username(sender))
                            put("avatarUrl", null as String?)
                            put("status", request.string("status"))
                            put("createdAt", request.string("created_at"))
                        }
                    },
            ),
        )
        "create_circle_invite" -> RpcResult.Ok(inviteJson(activeInvite(userId) ?: newInvite(userId)))
        "regenerate_circle_invite" -> {
            activeInvite(userId)?.let { revoked ->
                table("circle_invites")[revoked.string("id")!!] = revoked.with("revoked_at" to JsonPrimitive(BackendState.now()))
            }
            RpcResult.Ok(inviteJson(newInvite(userId)))
        }
        "resolve_circle_invite" -> resolveInvite(parameters.string("p_token").orEmpty(), userId)
        "respond_circle_friend_request" -> respondToRequest(
            parameters.string("p_request_id").orEmpty(),
            (parameters["p_accept"] as? JsonPrimitive)?.booleanOrNull == true,
            userId,
        )
        "remove_circle_friend" -> {
            val friendId = parameters.string("p_friend_id").orEmpty()
            if (table("circle_friendships").remove(pairKey(userId, friendId)) == null) {
                RpcResult.Failed(HttpStatusCode.NotFound, "P0002", "Not in your Circle")
            } else {
                RpcResult.Ok(buildJsonObject { put("state", "removed"); put("friendId", friendId) })
            }
        }
        "send_circle_friend_request_by_username" -> requestByUsername(parameters.string("p_username").orEmpty(), userId)
        "list_circle_notes" -> {
            val friendId = parameters.string("p_friend_id").orEmpty()
            val received = parameters.string("p_direction") == "received"
            val limit = (parameters["p_limit"] as? JsonPrimitive)?.content?.toIntOrNull() ?: 100
            RpcResult.Ok(
                JsonArray(
                    sentNotes()
                        .filter {
                            if (received) it.string("sender_id") == friendId && it.string("recipient_id") == userId
                            else it.string("sender_id") == userId && it.string("recipient_id") == friendId
                        }
                        .sortedByDescending { it.string("sent_at") }
                        .take(limit)
                        .map(::noteSummaryJson),
                ),
            )
        }
        "get_circle_note" -> {
            val note = visibleNote(parameters.string("p_note_id").orEmpty(), userId)
                ?: return RpcResult.Failed(HttpStatusCode.NotFound, "P0002", "Circle note not found")
            RpcResult.Ok(noteDetailJson(note, userId))
        }
        "mark_circle_note_opened" -> {
            val note = visibleNote(parameters.string("p_note_id").orEmpty(), userId)
                ?: return RpcResult.Failed(HttpStatusCode.NotFound, "P0002", "Circle note not found")
            // Only the recipient opens a note, and only the first opening is kept.
            val opened = if (note.string("recipient_id") == userId && note.string("opened_at") == null) {
                note.with("opened_at" to JsonPrimitive(BackendState.now())).also { table("circle_notes")[note.string("id")!!] = it }
            } else {
                note
            }
            RpcResult.Ok(buildJsonObject { put("noteId", opened.string("id")); put("openedAt", opened.string("opened_at")) })
        }
        "create_circle_note_draft" -> createDraft(
            parameters.string("p_recipient_id").orEmpty(),
            parameters.string("p_client_request_id").orEmpty(),
            userId,
        )
        "finalize_circle_note" -> finalizeNote(parameters, userId)
        "abort_circle_note_draft" -> {
            val note = table("circle_notes")[parameters.string("p_note_id").orEmpty()]
                ?.takeIf { it.string("sender_id") == userId && it.string("status") == "draft" }
                ?: return RpcResult.Failed(HttpStatusCode.NotFound, "P0002", "No draft to abort")
            table("circle_notes")[note.string("id")!!] = note.with("status" to JsonPrimitive("aborted"))
            RpcResult.Ok(buildJsonObject { put("noteId", note.string("id")); put("status", "aborted") })
        }
        else -> null
    }

/**
 * A circle-media object may be read by its owner (the first folder) and by the recipient of the
 * sent note it belongs to (the second folder is the note id).
 */
internal fun BackendState.circleObjectReadableBy(path: String, userId: String): Boolean = locked {
    val segments = path.split('/')
    segments.firstOrNull() == userId ||
        table("circle_notes")[segments.getOrNull(1).orEmpty()]
            ?.let { it.string("status") == "sent" && it.string("recipient_id") == userId && it.string("sender_id") == segments[0] } == true
}

private fun pairKey(a: String, b: String): String = listOf(a, b).sorted().joinToString("|")

private fun BackendState.areFriends(a: String, b: String): Boolean = pairKey(a, b) in table("circle_friendships")

private fun BackendState.friendIds(userId: String): List<String> =
    table("circle_friendships").values.mapNotNull { friendship ->
        when (userId) {
            friendship.string("user_a") -> friendship.string("user_b")
            friendship.string("user_b") -> friendship.string("user_a")
            else -> null
        }
    }

private fun BackendState.profile(userId: String): JsonObject? = table("user_profile")[userId]

private fun BackendState.displayName(userId: String): String = profile(userId)?.string("display_name") ?: "Circle friend"

private fun BackendState.username(userId: String): String? = profile(userId)?.string("username")

private fun BackendState.sentNotes(): List<JsonObject> = table("circle_notes").values.filter { it.string("status") == "sent" }

/** A row of list_circle_friends: the latest note either way and the unopened notes from them. */
private fun BackendState.friendJson(userId: String, friendId: String): JsonObject {
    val between = sentNotes().filter {
        (it.string("sender_id") == userId && it.string("recipient_id") == friendId) ||
            (it.string("sender_id") == friendId && it.string("recipient_id") == userId)
    }
    val latest = between.maxByOrNull { it.string("sent_at").orEmpty() }
    return buildJsonObject {
        put("friendId", friendId)
        put("displayName", displayName(friendId))
        put("username", username(friendId))
        put("latestTitle", latest?.string("title"))
        put("latestAt", latest?.string("sent_at"))
        put("unreadCount", between.count { it.string("sender_id") == friendId && it.string("opened_at") == null })
    }
}

private fun BackendState.activeInvite(userId: String): JsonObject? =
    table("circle_invites").values.lastOrNull { it.string("owner_id") == userId && it.string("revoked_at") == null }

private fun BackendState.newInvite(userId: String): JsonObject {
    val invite = buildJsonObject {
        put("id", UUID.randomUUID().toString())
        put("owner_id", userId)
        put("token", newToken())
        put("created_at", BackendState.now())
        put("revoked_at", null as String?)
    }
    table("circle_invites")[invite.string("id")!!] = invite
    return invite
}

private fun BackendState.inviteJson(invite: JsonObject): JsonObject = buildJsonObject {
    put("inviteId", invite.string("id"))
    put("token", invite.string("token"))
    // The link is reusable until regenerated.
    put("expiresAt", null as String?)
    put("username", username(invite.string("owner_id").orEmpty()))
}

/**
 * Opening someone's link: their own link, a revoked one ("expired"), an existing friend, or a
 * friend request from the link's owner to the caller (made on first opening) to accept or decline.
 */
private fun BackendState.resolveInvite(token: String, userId: String): RpcResult {
    val invite = table("circle_invites").values.firstOrNull { it.string("token") == token }
        ?: return RpcResult.Ok(buildJsonObject { put("state", "not_found") })
    val inviterId = invite.string("owner_id").orEmpty()
    val state: String
    var requestId: String? = null
    when {
        inviterId == userId -> state = "own_invite"
        areFriends(inviterId, userId) -> state = "already_connected"
        invite.string("revoked_at") != null -> state = "expired"
        else -> {
            val request = openRequest(inviterId, userId) ?: newRequest(inviterId, userId, invite.string("id"))
            state = "friend_request"
            requestId = request.string("id")
        }
    }
    return RpcResult.Ok(
        buildJsonObject {
            put("state", state)
            put("inviteId", invite.string("id"))
            put("requestId", requestId)
            put("inviterId", inviterId)
            put("displayName", displayName(inviterId))
            put("username", username(inviterId))
            put("avatarUrl", null as String?)
        },
    )
}

/** The request from [senderId] to [recipientId] that can still be answered (pending or declined). */
private fun BackendState.openRequest(senderId: String, recipientId: String): JsonObject? =
    table("circle_friend_requests").values.firstOrNull {
        it.string("sender_id") == senderId && it.string("recipient_id") == recipientId &&
            it.string("status") in setOf("pending", "rejected")
    }

private fun BackendState.newRequest(senderId: String, recipientId: String, inviteId: String?): JsonObject {
    val request = buildJsonObject {
        put("id", UUID.randomUUID().toString())
        put("sender_id", senderId)
        put("recipient_id", recipientId)
        put("invite_id", inviteId)
        put("status", "pending")
        put("created_at", BackendState.now())
    }
    table("circle_friend_requests")[request.string("id")!!] = request
    return request
}

/** Only the recipient answers; accepting makes the two friends. */
private fun BackendState.respondToRequest(requestId: String, accept: Boolean, userId: String): RpcResult {
    val request = table("circle_friend_requests")[requestId]
        ?.takeIf { it.string("recipient_id") == userId }
        ?: return RpcResult.Failed(HttpStatusCode.NotFound, "P0002", "Friend request not found")
    val senderId = request.string("sender_id").orEmpty()
    val status = if (accept) "accepted" else "rejected"
    table("circle_friend_requests")[requestId] = request.with("status" to JsonPrimitive(status))
    if (accept) {
        table("circle_friendships")[pairKey(senderId, userId)] = buildJsonObject {
            put("user_a", senderId)
            put("user_b", userId)
            put("created_at", BackendState.now())
        }
    }
    return RpcResult.Ok(buildJsonObject { put("state", status); put("friendId", senderId) })
}

private fun BackendState.requestByUsername(rawUsername: String, userId: String): RpcResult {
    val wanted = rawUsername.trim().removePrefix("@").lowercase()
    val target = table("user_profile").values.firstOrNull { it.string("username") == wanted }
        ?: return RpcResult.Ok(buildJsonObject { put("state", "not_found"); put("username", wanted) })
    val targetId = target.string("user_id").orEmpty()
    var requestId: String? = null
    val state = when {
        targetId == userId -> "self"
        areFriends(userId, targetId) -> "already_friends"
        else -> {
            val incoming = openRequest(targetId, userId)?.takeIf { it.string("status") == "pending" }
            val outgoing = openRequest(userId, targetId)
            when {
                incoming != null -> "incoming_request".also { requestId = incoming.string("id") }
                outgoing != null -> {
                    // Asking again re-opens a declined request.
                    table("circle_friend_requests")[outgoing.string("id")!!] = outgoing.with("status" to JsonPrimitive("pending"))
                    "already_sent".also { requestId = outgoing.string("id") }
                }
                else -> "sent".also { requestId = newRequest(userId, targetId, null).string("id") }
            }
        }
    }
    return RpcResult.Ok(
        buildJsonObject {
            put("state", state)
            put("requestId", requestId)
            put("friendId", targetId)
            put("displayName", displayName(targetId))
            put("username", wanted)
        },
    )
}

/** A sent note the caller sent or received. */
private fun BackendState.visibleNote(noteId: String, userId: String): JsonObject? =
    table("circle_notes")[noteId]?.takeIf {
        it.string("status") == "sent" && (it.string("sender_id") == userId || it.string("recipient_id") == userId)
    }

private fun imageAssets(note: JsonObject): List<JsonObject> =
    (note["assets"] as? JsonArray).orEmpty().map { it.jsonObject }
        .filter { it.string("assetType") in setOf("image", "drawing") }

private fun noteSummaryJson(note: JsonObject): JsonObject = buildJsonObject {
    put("noteId", note.string("id"))
    put("title", note.string("title"))
    put("content", note.string("content"))
    put("sentAt", note.string("sent_at"))
    put("color", note.string("color"))
    put("openedAt", note.string("opened_at"))
    put("imageUri", imageAssets(note).firstOrNull()?.string("storagePath"))
    put("imageCount", imageAssets(note).size)
}

private fun BackendState.noteDetailJson(note: JsonObject, userId: String): JsonObject {
    val friendId = if (note.string("sender_id") == userId) note.string("recipient_id") else note.string("sender_id")
    return buildJsonObject {
        put("noteId", note.string("id"))
        put("senderId", note.string("sender_id"))
        put("recipientId", note.string("recipient_id"))
        put("title", note.string("title"))
        put("content", note.string("content"))
        put("color", note.string("color"))
        put("backgroundPattern", note.string("background_pattern"))
        put("sentAt", note.string("sent_at"))
        put("friendId", friendId)
        put("friendName", displayName(friendId.orEmpty()))
        put("friendAvatarUrl", null as String?)
        put(
            "assets",
            buildJsonArray {
                (note["assets"] as? JsonArray).orEmpty().forEach { asset ->
                    val fields = asset.jsonObject
                    add(
                        buildJsonObject {
                            listOf("blockId", "assetType", "storagePath", "mimeType").forEach { put(it, fields[it] ?: JsonNull) }
                            put("byteSize", fields["byteSize"] ?: JsonPrimitive(0))
                        },
                    )
                }
            },
        )
    }
}

/** Notes go to friends only; the same client request id gives back the same draft. */
private fun BackendState.createDraft(recipientId: String, clientRequestId: String, userId: String): RpcResult {
    if (!areFriends(userId, recipientId)) {
        return RpcResult.Failed(HttpStatusCode.Forbidden, "42501", "You can only send notes to friends in your Circle")
    }
    val existing = table("circle_notes").values.firstOrNull {
        it.string("sender_id") == userId && it.string("client_request_id") == clientRequestId
    }
    val draft = existing ?: buildJsonObject {
        put("id", UUID.randomUUID().toString())
        put("sender_id", userId)
        put("recipient_id", recipientId)
        put("client_request_id", clientRequestId)
        put("status", "draft")
        put("created_at", BackendState.now())
    }.also { table("circle_notes")[it.string("id")!!] = it }
    return RpcResult.Ok(buildJsonObject { put("noteId", draft.string("id")) })
}

/**
 * Makes the sender's draft visible to the recipient. Every asset must already be uploaded under
 * the draft's folder in circle-media.
 */
private fun BackendState.finalizeNote(parameters: JsonObject, userId: String): RpcResult {
    val noteId = parameters.string("p_note_id").orEmpty()
    val draft = table("circle_notes")[noteId]
        ?.takeIf { it.string("sender_id") == userId && it.string("status") == "draft" }
        ?: return RpcResult.Failed(HttpStatusCode.NotFound, "P0002", "No draft to finalize")
    val assets = (parameters["p_assets"] as? JsonArray).orEmpty()
    val missing = assets.map { it.jsonObject.string("storagePath").orEmpty() }.firstOrNull { path ->
        !path.startsWith("$userId/$noteId/") || objectAt(CIRCLE_BUCKET, path) == null
    }
    if (missing != null) {
        return RpcResult.Failed(HttpStatusCode.BadRequest, "22023", "Asset $missing was not uploaded for this note")
    }
    val sent = draft.with(
        "status" to JsonPrimitive("sent"),
        "title" to (parameters["p_title"] ?: JsonPrimitive("")),
        "content" to (parameters["p_content"] ?: JsonPrimitive("")),
        "color" to (parameters["p_color"] ?: JsonNull),
        "background_pattern" to (parameters["p_background_pattern"] ?: JsonNull),
        "assets" to JsonArray(assets),
        "sent_at" to JsonPrimitive(BackendState.now()),
        "opened_at" to JsonNull,
    )
    table("circle_notes")[noteId] = sent
    return RpcResult.Ok(buildJsonObject { put("noteId", noteId) })
}

private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()
