package com.torredex.notes.ui.screens

import org.jetbrains.compose.resources.StringResource

/**
 * Pairs a language code with a display name resource and an emoji.
 */
data class Language(
    val code: String,
    val displayName: StringResource,
    val emoji: String
)
