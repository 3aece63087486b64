package com.torredex.notes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.util.Locale

/**
 * Makes the chosen language the default locale, which Compose resources read when they pick a
 * string. Runs again only when the code changes.
 */
@Composable
fun ApplyAppLanguage(languageCode: String) {
    remember(languageCode) { Locale.setDefault(Locale.forLanguageTag(languageCode)) }
}
