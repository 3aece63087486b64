/*
 * Draws a circular initials badge filled with the friend's avatar colour.
 */
package com.torredex.notes.ui.screens.circle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A round badge in the friend's colour with their initials; the text scales with [sizeDp].
 */
@Composable
fun CircleAvatar(sample: CircleFriendSample, sizeDp: Int) {
    // clip comes before background in the chain, so the colour is painted only inside the circle.
    Box(
        modifier = Modifier
            .size(sizeDp.dp)
            .clip(CircleShape)
            .background(sample.avatarColor),
        contentAlignment = Alignment.Center,
    ) {
        // The font is 36% of the diameter, so a 36dp avatar gets 12.96sp text.
        Text(
            text = sample.initials,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = (sizeDp * 0.36f).sp,
        )
    }
}
