/*
 * A lookup table from string keys to Material rounded icon vectors, so an icon can be chosen by a
 * plain string.
 */
package com.torredex.notes.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Label
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.Face
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Flight
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material.icons.rounded.Star
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Keys do not always match the icon they give: "Work" maps to the Build icon. Label uses the
 * auto-mirrored variant, which flips in right-to-left layouts. mapOf keeps insertion order, so
 * iterating yields these eleven entries in the order listed. Calling get with a key that is not in
 * the map returns null.
 */
val availableIcons: Map<String, ImageVector> = mapOf(
    "Label" to Icons.AutoMirrored.Rounded.Label,
    "Person" to Icons.Rounded.Person,
    "Work" to Icons.Rounded.Build,
    "Home" to Icons.Rounded.Home,
    "School" to Icons.Rounded.School,
    "Favorite" to Icons.Rounded.Favorite,
    "Star" to Icons.Rounded.Star,
    "ShoppingCart" to Icons.Rounded.ShoppingCart,
    "Flight" to Icons.Rounded.Flight,
    "Face" to Icons.Rounded.Face,
    "Info" to Icons.Rounded.Info
)
