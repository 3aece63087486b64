/*
 * Color theme choices, saved by constant name, so renaming a constant makes stored choices read
 * back as LIQUID.
 */
package com.torredex.notes.data

enum class ColorThemeMode {
    LIQUID,
    OCEAN,
    FOREST,
    SUNSET,
    CANDY,
    MIDNIGHT,
    SLATE,
    AMBER,
    CRIMSON,
    SAGE,
    LAVENDER,
    COPPER,
    SAPPHIRE,
    MINT,
    ROSE_GOLD,
    CARBON
}
