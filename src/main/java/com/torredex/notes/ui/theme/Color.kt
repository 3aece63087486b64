/*
 * Color constants for the theme: brand oranges, accent colors, paired light and dark palettes for
 * backgrounds, surfaces, cards and borders, and status colors.
 */
package com.torredex.notes.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is packed as 0xAARRGGBB, so the leading FF makes every color here fully opaque.
 */
val PrimaryOrange = Color(0xFFEB7425)

val SecondaryOrange = Color(0xFFFFA726)
private val SecondaryOrangeLight = Color(0xFFFFB74D)
private val SecondaryOrangeDark = Color(0xFFF57C00)

private val AccentPink = Color(0xFFF06292)
val AccentBlue = Color(0xFF42A5F5)
val AccentGreen = Color(0xFF66BB6A)
private val AccentYellow = Color(0xFFFFEE58)

/**
 * The light and dark groups mirror each other name for name, and within each group the
 * on-background and on-surface values are equal.
 */
private val LightBackground = Color(0xFFF5F5F7)
private val LightSurface = Color(0xFFFFFFFF)
private val LightSurfaceVariant = Color(0xFFF0F0F2)
private val LightOnBackground = Color(0xFF1C1B1F)
private val LightOnSurface = Color(0xFF1C1B1F)
private val LightOnSurfaceVariant = Color(0xFF49454F)

private val BlueCardLight = Color(0xFF93C5FD)
private val OrangeCardLight = Color(0xFFFFB74D)

private val DarkBackground = Color(0xFF011017)
private val DarkSurface = Color(0xFF023047)
private val DarkSurfaceVariant = Color(0xFF136172)
private val DarkOnBackground = Color(0xFFE6E1E5)
private val DarkOnSurface = Color(0xFFE6E1E5)
private val DarkOnSurfaceVariant = Color(0xFFCAC4D0)

private val BlueCardDark = Color(0xFF1D4ED8)
private val OrangeCardDark = Color(0xFFD6823A)

private val BorderLight = Color(0xFFE0E0E0)
private val BorderDark = Color(0xFF3E3D42)

/**
 * Status colors reuse existing values: success equals AccentGreen, warning equals
 * SecondaryOrangeLight and info equals AccentBlue.
 */
val SuccessColor = Color(0xFF66BB6A)
val ErrorColor = Color(0xFFEF5350)
val WarningColor = Color(0xFFFFB74D)
val InfoColor = Color(0xFF42A5F5)
