/*
 * Builds the app's Material 3 Typography with Inter applied to all fifteen type-scale styles. The
 * getter is composable because it calls getInterFontFamily during composition, and remember caches
 * the result per font family instance.
 */
package com.torredex.notes.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The Material 3 type scale set in Inter. Composable because getInterFontFamily() loads the fonts
 * during composition; sizes and weights stay the Material defaults.
 */
val RalsaRaTypography: Typography
    @Composable
    get() {
        // The font family is read outside remember because remember's calculation block cannot
        // call composable functions.
        val interFontFamily = getInterFontFamily()
        // Keyed on the family, so a new Typography is built only when getInterFontFamily returns a
        // different instance.
        return remember(interFontFamily) {
            // run makes the default Typography the receiver, so each named style on the right side
            // reads that default before its font family is replaced.
            Typography().run {
                copy(
                    displayLarge = displayLarge.copy(fontFamily = interFontFamily),
                    displayMedium = displayMedium.copy(fontFamily = interFontFamily),
                    displaySmall = displaySmall.copy(fontFamily = interFontFamily),
                    headlineLarge = headlineLarge.copy(fontFamily = interFontFamily),
                    headlineMedium = headlineMedium.copy(fontFamily = interFontFamily),
                    headlineSmall = headlineSmall.copy(fontFamily = interFontFamily),
                    titleLarge = titleLarge.copy(fontFamily = interFontFamily),
                    titleMedium = titleMedium.copy(fontFamily = interFontFamily),
                    titleSmall = titleSmall.copy(fontFamily = interFontFamily),
                    bodyLarge = bodyLarge.copy(fontFamily = interFontFamily),
                    bodyMedium = bodyMedium.copy(fontFamily = interFontFamily),
                    bodySmall = bodySmall.copy(fontFamily = interFontFamily),
                    labelLarge = labelLarge.copy(fontFamily = interFontFamily),
                    labelMedium = labelMedium.copy(fontFamily = interFontFamily),
                    labelSmall = labelSmall.copy(fontFamily = interFontFamily),
                )
            }
        }
    }
