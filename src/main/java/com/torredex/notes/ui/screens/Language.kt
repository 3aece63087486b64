/*
 * Describes a language by its code, a display-name string resource and an emoji; appLanguages
 * currently holds only English.
 */
package com.torredex.notes.ui.screens

import org.jetbrains.compose.resources.StringResource
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.language_english

data class Language(
    val code: String,
    val displayName: StringResource,
    val emoji: String
)

/** The languages the app's strings are written in. */
val appLanguages = listOf(
    Language("en", Res.string.language_english, "🇬🇧"),
)
