/*
 * Light or dark choice, saved by name; stored text that matches no constant reads as DARK.
 */
package com.torredex.notes.data

enum class ThemeMode {
    LIGHT, DARK, SYSTEM
}
