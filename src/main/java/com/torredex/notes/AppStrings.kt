package com.torredex.notes

/**
 * Texts of the desktop shell that are shown outside the Compose resources, such as window notices.
 */
data class AppStrings(
    val syncTitle: String,
    val pairingDeepLinkReceived: String,
    val connectDeepLinkReceived: String,
) {
    companion object {
        private val english = AppStrings(
            syncTitle = "Sync",
            pairingDeepLinkReceived = "Pairing link received.",
            connectDeepLinkReceived = "Connect link received.",
        )

        fun current(): AppStrings = english
    }
}
