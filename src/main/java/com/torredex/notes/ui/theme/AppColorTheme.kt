/*
 * Maps every ColorThemeMode to a fixed palette of accent, background, surface and border colors,
 * and turns that palette into a Material 3 ColorScheme for light or dark mode. getColorScheme
 * picks the spec, using LIQUID when the theme is null, then fills the scheme roles from the spec
 * plus text colors fixed per brightness. getBasePrimaryColor reads only a spec's primary accent,
 * and displayName gives each mode a fixed English label. The palette map is a read-only value
 * built once when the file is initialized, so calls share no mutable state and can run in any
 * order.
 */
package com.torredex.notes.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import com.torredex.notes.data.ColorThemeMode

/**
 * Holds one theme's palette. The three accents are used unchanged in both brightnesses, while
 * background, surface and surface variant each come in a light and a dark version. Borders have
 * defaults. In themeSpecs only CARBON overrides darkBorder and no entry overrides lightBorder, so
 * every light theme shares the same outline color.
 */
private data class ThemeSpec(
    val primary: Color,
    val secondary: Color,
    val tertiary: Color,
    val lightBackground: Color,
    val lightSurface: Color,
    val lightSurfaceVariant: Color,
    val darkBackground: Color,
    val darkSurface: Color,
    val darkSurfaceVariant: Color,
    val lightBorder: Color = Color(0xFFCBD5E1),
    val darkBorder: Color = Color(0xFF334155)
)

/**
 * Because displayName's when compiles with no else branch, its sixteen modes are all of
 * ColorThemeMode. This map lists the same sixteen, so a lookup with a non-null mode finds a spec.
 * Nothing ties the two together: a new enum constant forces a new displayName branch but not a new
 * entry here, and a missing entry would fall back quietly in getColorScheme and
 * getBasePrimaryColor. Every entry uses pure white for lightSurface, so light surfaces look the
 * same across themes and only background and surface variant carry the tint.
 */
private val themeSpecs: Map<ColorThemeMode, ThemeSpec> = mapOf(
    ColorThemeMode.LIQUID to ThemeSpec(
        primary = Color(0xFFEB7425),
        secondary = Color(0xFFFFA726),
        tertiary = Color(0xFFF06292),
        lightBackground = Color(0xFFF5F5F7),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFF0F0F2),
        darkBackground = Color(0xFF011017),
        darkSurface = Color(0xFF023047),
        darkSurfaceVariant = Color(0xFF136172)
    ),
    ColorThemeMode.OCEAN to ThemeSpec(
        primary = Color(0xFF0288D1),
        secondary = Color(0xFF00BCD4),
        tertiary = Color(0xFF26C6DA),
        lightBackground = Color(0xFFF0F8FF),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFE8F4FD),
        darkBackground = Color(0xFF071B2C),
        darkSurface = Color(0xFF0D2B45),
        darkSurfaceVariant = Color(0xFF133A5E)
    ),
    ColorThemeMode.FOREST to ThemeSpec(
        primary = Color(0xFF2E7D32),
        secondary = Color(0xFF43A047),
        tertiary = Color(0xFF66BB6A),
        lightBackground = Color(0xFFF1F8F1),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFE8F5E9),
        darkBackground = Color(0xFF071A0A),
        darkSurface = Color(0xFF0F2D12),
        darkSurfaceVariant = Color(0xFF1B4320)
    ),
    ColorThemeMode.SUNSET to ThemeSpec(
        primary = Color(0xFFE53935),
        secondary = Color(0xFFFF7043),
        tertiary = Color(0xFFFFB300),
        lightBackground = Color(0xFFFFF8F5),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFFBE9E7),
        darkBackground = Color(0xFF1A0A07),
        darkSurface = Color(0xFF2D1208),
        darkSurfaceVariant = Color(0xFF451C12)
    ),
    ColorThemeMode.CANDY to ThemeSpec(
        primary = Color(0xFFE91E8C),
        secondary = Color(0xFFFF4081),
        tertiary = Color(0xFFFF80AB),
        lightBackground = Color(0xFFFFF0F5),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFFCE4EC),
        darkBackground = Color(0xFF1A071A),
        darkSurface = Color(0xFF2D0D2A),
        darkSurfaceVariant = Color(0xFF48123F)
    ),
    ColorThemeMode.MIDNIGHT to ThemeSpec(
        primary = Color(0xFF7C3AED),
        secondary = Color(0xFF9F5AF7),
        tertiary = Color(0xFF38BDF8),
        lightBackground = Color(0xFFF5F0FF),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFEDE9FE),
        darkBackground = Color(0xFF0D0B1A),
        darkSurface = Color(0xFF1A1533),
        darkSurfaceVariant = Color(0xFF2A1F52)
    ),
    ColorThemeMode.SLATE to ThemeSpec(
        primary = Color(0xFF546E7A),
        secondary = Color(0xFF78909C),
        tertiary = Color(0xFF90A4AE),
        lightBackground = Color(0xFFF4F6F8),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFECEFF1),
        darkBackground = Color(0xFF0C1012),
        darkSurface = Color(0xFF1A2026),
        darkSurfaceVariant = Color(0xFF26333D)
    ),
    ColorThemeMode.AMBER to ThemeSpec(
        primary = Color(0xFFF59E0B),
        secondary = Color(0xFFFBBF24),
        tertiary = Color(0xFFFDE68A),
        lightBackground = Color(0xFFFFFBF0),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFFFF9E6),
        darkBackground = Color(0xFF1A1507),
        darkSurface = Color(0xFF2D2310),
        darkSurfaceVariant = Color(0xFF453515)
    ),
    ColorThemeMode.CRIMSON to ThemeSpec(
        primary = Color(0xFFB91C1C),
        secondary = Color(0xFFDC2626),
        tertiary = Color(0xFFF87171),
        lightBackground = Color(0xFFFFF5F5),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFFEE2E2),
        darkBackground = Color(0xFF1A0808),
        darkSurface = Color(0xFF2D1212),
        darkSurfaceVariant = Color(0xFF451C1C)
    ),
    ColorThemeMode.SAGE to ThemeSpec(
        primary = Color(0xFF61A04A),
        secondary = Color(0xFF7FBA68),
        tertiary = Color(0xFFA8D5A2),
        lightBackground = Color(0xFFF2F7F0),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFEAF4E7),
        darkBackground = Color(0xFF0E1A0B),
        darkSurface = Color(0xFF1A2E15),
        darkSurfaceVariant = Color(0xFF274520)
    ),
    ColorThemeMode.LAVENDER to ThemeSpec(
        primary = Color(0xFF9C5BD4),
        secondary = Color(0xFFBA80E0),
        tertiary = Color(0xFFD8B4FE),
        lightBackground = Color(0xFFF7F2FF),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFF3E8FF),
        darkBackground = Color(0xFF110D1A),
        darkSurface = Color(0xFF1E1533),
        darkSurfaceVariant = Color(0xFF301E50)
    ),
    ColorThemeMode.COPPER to ThemeSpec(
        primary = Color(0xFFB45309),
        secondary = Color(0xFFD97706),
        tertiary = Color(0xFFFBBF24),
        lightBackground = Color(0xFFFDF7F0),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFFEF3C7),
        darkBackground = Color(0xFF1A1008),
        darkSurface = Color(0xFF2E1C0D),
        darkSurfaceVariant = Color(0xFF462C15)
    ),
    ColorThemeMode.SAPPHIRE to ThemeSpec(
        primary = Color(0xFF1D4ED8),
        secondary = Color(0xFF3B82F6),
        tertiary = Color(0xFF60A5FA),
        lightBackground = Color(0xFFF0F4FF),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFE0EAFF),
        darkBackground = Color(0xFF0A0E1A),
        darkSurface = Color(0xFF111933),
        darkSurfaceVariant = Color(0xFF1A2650)
    ),
    ColorThemeMode.MINT to ThemeSpec(
        primary = Color(0xFF0F9B8E),
        secondary = Color(0xFF14B8A6),
        tertiary = Color(0xFF5EEAD4),
        lightBackground = Color(0xFFF0FAFB),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFE0F7F5),
        darkBackground = Color(0xFF071614),
        darkSurface = Color(0xFF0D2626),
        darkSurfaceVariant = Color(0xFF13383A)
    ),
    ColorThemeMode.ROSE_GOLD to ThemeSpec(
        primary = Color(0xFFD4638A),
        secondary = Color(0xFFE57FA0),
        tertiary = Color(0xFFF9A8C4),
        lightBackground = Color(0xFFFFF5F8),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFFDE8EF),
        darkBackground = Color(0xFF1A0D10),
        darkSurface = Color(0xFF2E151C),
        darkSurfaceVariant = Color(0xFF481F2C)
    ),
    ColorThemeMode.CARBON to ThemeSpec(
        primary = Color(0xFF9E9E9E),
        secondary = Color(0xFFBDBDBD),
        tertiary = Color(0xFFE0E0E0),
        lightBackground = Color(0xFFF5F5F5),
        lightSurface = Color(0xFFFFFFFF),
        lightSurfaceVariant = Color(0xFFEEEEEE),
        darkBackground = Color(0xFF0A0A0A),
        darkSurface = Color(0xFF1A1A1A),
        darkSurfaceVariant = Color(0xFF2A2A2A),
        darkBorder = Color(0xFF424242)
    )
)

/**
 * Builds the Material 3 scheme for a theme and brightness. Accent roles come from the spec, while
 * the "on" text colors are fixed per brightness. error always uses ErrorColor whatever the theme.
 * primaryContainer reuses primary as-is. The secondary and tertiary containers are translucent
 * tints of the accent, so they take on whatever is drawn beneath them. outlineVariant is the
 * border at half alpha.
 */
fun getColorScheme(theme: ColorThemeMode?, isDark: Boolean): ColorScheme {
    // A null theme takes LIQUID's palette. The !! holds only while LIQUID stays a key in
    // themeSpecs; removing that entry would make this line throw NullPointerException. Example:
    // getColorScheme(null, true) gives LIQUID's dark scheme with background 0xFF011017.
    val spec = themeSpecs[theme] ?: themeSpecs[ColorThemeMode.LIQUID]!!
    // The two branches differ in more than the background layers. Dark uses 0.3 alpha for both
    // containers, while light uses 0.15 for secondary and 0.2 for tertiary. Text on the secondary
    // and tertiary accents is black in dark mode but white in light mode.
    return if (isDark) {
        // Roles not passed here keep darkColorScheme's library defaults and are not derived from
        // the spec. onPrimaryContainer is white because primaryContainer is the opaque primary
        // itself. Example for OCEAN: secondaryContainer becomes 0xFF00BCD4 at alpha 0.3, about 77
        // of 255. Over darkSurface 0xFF0D2B45 it shows as a blend of the two, and that blend
        // shifts if the layer beneath changes.
        darkColorScheme(
            primary = spec.primary,
            onPrimary = Color.White,
            primaryContainer = spec.primary,
            onPrimaryContainer = Color.White,
            secondary = spec.secondary,
            onSecondary = Color.Black,
            secondaryContainer = spec.secondary.copy(alpha = 0.3f),
            onSecondaryContainer = Color(0xFFE6E1E5),
            tertiary = spec.tertiary,
            onTertiary = Color.Black,
            tertiaryContainer = spec.tertiary.copy(alpha = 0.3f),
            onTertiaryContainer = Color(0xFFE6E1E5),
            background = spec.darkBackground,
            onBackground = Color(0xFFE6E1E5),
            surface = spec.darkSurface,
            onSurface = Color(0xFFE6E1E5),
            surfaceVariant = spec.darkSurfaceVariant,
            onSurfaceVariant = Color(0xFFCAC4D0),
            error = ErrorColor,
            onError = Color.White,
            outline = spec.darkBorder,
            outlineVariant = spec.darkBorder.copy(alpha = 0.5f)
        )
    } else {
        // Uses the same role mapping as the dark branch, but with the light layers and dark text
        // 0xFF1C1B1F on backgrounds, surfaces and containers. onSurfaceVariant uses the softer
        // 0xFF49454F. The lower container alphas keep the tints faint over white surfaces. For
        // example, CRIMSON's secondary 0xFFDC2626 at 0.15 alpha over white 0xFFFFFFFF blends to
        // roughly 0xFFFADEDE.
        lightColorScheme(
            primary = spec.primary,
            onPrimary = Color.White,
            primaryContainer = spec.primary,
            onPrimaryContainer = Color(0xFF1C1B1F),
            secondary = spec.secondary,
            onSecondary = Color.White,
            secondaryContainer = spec.secondary.copy(alpha = 0.15f),
            onSecondaryContainer = Color(0xFF1C1B1F),
            tertiary = spec.tertiary,
            onTertiary = Color.White,
            tertiaryContainer = spec.tertiary.copy(alpha = 0.2f),
            onTertiaryContainer = Color(0xFF1C1B1F),
            background = spec.lightBackground,
            onBackground = Color(0xFF1C1B1F),
            surface = spec.lightSurface,
            onSurface = Color(0xFF1C1B1F),
            surfaceVariant = spec.lightSurfaceVariant,
            onSurfaceVariant = Color(0xFF49454F),
            error = ErrorColor,
            onError = Color.White,
            outline = spec.lightBorder,
            outlineVariant = spec.lightBorder.copy(alpha = 0.5f)
        )
    }
}

/**
 * Returns the base primary color for a given theme.
 */
fun getBasePrimaryColor(theme: ColorThemeMode): Color {
    // PrimaryOrange has LIQUID's primary value but is not read from the map. If LIQUID's
    // primary changes, change PrimaryOrange too, or the two fallbacks will disagree.
    return themeSpecs[theme]?.primary ?: PrimaryOrange
}

/**
 * The when has no else branch, so adding a ColorThemeMode constant stops this from compiling until
 * a label is added. The labels are fixed English strings, not localized resources.
 */
fun ColorThemeMode.displayName(): String = when(this) {
    ColorThemeMode.LIQUID -> "Liquid"
    ColorThemeMode.OCEAN -> "Ocean"
    ColorThemeMode.FOREST -> "Forest"
    ColorThemeMode.SUNSET -> "Sunset"
    ColorThemeMode.CANDY -> "Candy"
    ColorThemeMode.MIDNIGHT -> "Midnight"
    ColorThemeMode.SLATE -> "Slate"
    ColorThemeMode.AMBER -> "Amber"
    ColorThemeMode.CRIMSON -> "Crimson"
    ColorThemeMode.SAGE -> "Sage"
    ColorThemeMode.LAVENDER -> "Lavender"
    ColorThemeMode.COPPER -> "Copper"
    ColorThemeMode.SAPPHIRE -> "Sapphire"
    ColorThemeMode.MINT -> "Mint"
    // This is the only label that is not just the constant name in title case: it uses a space
    // where the constant has an underscore.
    ColorThemeMode.ROSE_GOLD -> "Rose Gold"
    ColorThemeMode.CARBON -> "Carbon"
}
