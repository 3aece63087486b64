/*
 * Supplies fixed sample friends and notes built from literals. friend looks a friend up by id, and
 * notes picks that friend's notes by a direction string. Nothing is stored between calls.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.ui.graphics.Color

object CirclePreviewData {
    /**
     * Only maya, noah and aarav have notes, so leena always gets an empty list.
     */
    val friends = listOf(
        CircleFriendSample("maya", "Maya Kapoor", "MK", Color(0xFF7C5CFC), "Kyoto weekend plan", "8m", 2),
        CircleFriendSample("noah", "Noah Williams", "NW", Color(0xFF279A8A), "Studio access details", "Yesterday", 0),
        CircleFriendSample("aarav", "Aarav Mehta", "AM", Color(0xFFE67846), "Books to borrow", "Mon", 1),
        CircleFriendSample("leena", "Leena Thomas", "LT", Color(0xFFCD5F86), "Send the first note", "New", 0)
    )

    /**
     * An unknown id falls back to the first friend rather than null; e.g. friend("zoe") returns
     * Maya Kapoor.
     */
    fun friend(friendId: String): CircleFriendSample =
        friends.firstOrNull { it.id == friendId } ?: friends.first()

    fun notes(friendId: String, direction: String): List<CircleNoteSample> {
        // Any direction string other than exactly "received" selects the other list.
        val received = direction == "received"
        // Only maya's notes depend on direction; noah and aarav return one note either way, and
        // unknown ids get an empty list, unlike friend's fallback.
        return when (friendId) {
            "maya" -> if (received) listOf(
                CircleNoteSample("kyoto", "Kyoto weekend plan", "Temples before lunch, the river walk at sunset, and a tiny coffee place I saved for Sunday.", 1775000000000, Color(0xFFE8E0FF), isUnread = true),
                CircleNoteSample("voice", "A quick voice update", "Voice note · 1:24", 1775000000000, Color(0xFFDDF5EE), isUnread = false),
                CircleNoteSample("map", "The route I meant", "A hand-drawn shortcut from the station to our hotel.", 1775000000000, Color(0xFFFFE7D6), isUnread = false)
            ) else listOf(
                CircleNoteSample("packing", "My packing checklist", "Camera charger, rain jacket, travel card, and the little tripod.", 1775000000000, Color(0xFFDDEBFF), isUnread = false),
                CircleNoteSample("address", "Apartment details", "Building entrance and check-in instructions for Friday evening.", 1775000000000, Color(0xFFFFE9B8), isUnread = false)
            )
            "noah" -> listOf(
                CircleNoteSample("studio", "Studio access details", "Door code, floor number, Wi-Fi, and parking instructions in one place.", 1775000000000, Color(0xFFDDF5EE))
            )
            "aarav" -> listOf(
                CircleNoteSample("books", "Books to borrow", "The three titles we talked about, with a few notes on where to start.", 1775000000000, Color(0xFFFFE7D6))
            )
            else -> emptyList()
        }
    }
}
