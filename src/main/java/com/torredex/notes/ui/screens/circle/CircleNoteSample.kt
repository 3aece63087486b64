/*
 * Describes one note card's data; isUnread, imageUri and imageCount default to false, null and
 * zero.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.ui.graphics.Color

data class CircleNoteSample(
    val id: String,
    val title: String,
    val preview: String,
    val date: Long,
    val color: Color,
    val isUnread: Boolean = false,
    val imageUri: String? = null,
    val imageCount: Int = 0
)
