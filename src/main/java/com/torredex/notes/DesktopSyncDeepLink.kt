package com.torredex.notes

import java.net.URI

enum class DesktopSyncDeepLinkType { PAIR, CONNECT }

/**
 * A `ralsara://pair…` or `ralsara://connect…` link handed to the desktop app. The link's host names
 * its type; its query parameters are kept as given.
 */
data class DesktopSyncDeepLink(
    val type: DesktopSyncDeepLinkType,
    val parameters: Map<String, String>,
) {
    companion object {
        /**
         * Null for a link of another scheme or host, such as the sign-in callback. A malformed URI
         * throws.
         */
        fun parse(uri: String): DesktopSyncDeepLink? {
            val link = URI(uri.trim())
            if (!link.scheme.equals("ralsara", ignoreCase = true)) return null
            val type = when (link.host?.lowercase()) {
                "pair" -> DesktopSyncDeepLinkType.PAIR
                "connect" -> DesktopSyncDeepLinkType.CONNECT
                else -> return null
            }
            val parameters = link.query.orEmpty()
                .split('&')
                .filter { it.isNotBlank() }
                .associate { it.substringBefore('=') to it.substringAfter('=', "") }
            return DesktopSyncDeepLink(type, parameters)
        }
    }
}
