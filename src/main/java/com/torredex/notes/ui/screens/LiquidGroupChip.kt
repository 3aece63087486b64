/*
 * Draws one rounded, clickable chip. Its fill, text weight and content colour all follow the
 * selected flag, and a faint outline follows the same shape as the clip. The icon and the text
 * share one content colour, so both contrast with whichever fill is active.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.torredex.notes.ui.theme.AppRoundedShape

/**
 * A group filter chip: the group's icon (if any) and name, highlighted while selected. The compact
 * form uses less padding. The backdrop is the glass layer behind the chip row; the plain chip
 * draws its own tinted surface over it.
 */
@Composable
fun LiquidGroupChip(
    backdrop: LayerBackdrop?,
    text: String,
    icon: ImageVector?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isCompact: Boolean = false,
) {
    // The same shape is used for the clip and the border, so the outline follows the clipped edge
    // exactly.
    val shape = AppRoundedShape(50)
    // onPrimary goes with the primary fill used when selected, and onSurface goes with the
    // translucent surface fill used otherwise.
    val contentColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    // The order of modifiers matters. Clipping first shapes the fill and the ripple. Putting
    // clickable before the padding makes the padded area part of the touch target.
    Row(
        modifier = modifier
            .clip(shape)
            .background(
                if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface.copy(alpha = 0.72f)
            )
            .border(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f), shape)
            .clickable(onClick = onClick)
            .padding(
                horizontal = if (isCompact) 10.dp else 14.dp,
                vertical = if (isCompact) 6.dp else 9.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without an icon the row holds only the text, so no 6 dp gap is left in front of it,
        // because spacedBy puts space only between children.
        if (icon != null) {
            Icon(imageVector = icon, contentDescription = null, tint = contentColor, modifier = Modifier.size(18.dp))
        }
        Text(
            text = text,
            color = contentColor,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
        )
    }
}
