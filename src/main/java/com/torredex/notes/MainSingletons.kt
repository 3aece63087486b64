/*
 * Holds gray 15 dp minimize and close icons as composable lambdas that are built once, so callers
 * pass the same instances on every recomposition instead of new ones.
 */
package com.torredex.notes

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Minimize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object MainSingletons {
    @JvmField
    val minimizeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Minimize,
            contentDescription = "Minimize",
            modifier = Modifier.size(15.dp),
            tint = Color.Gray,
        )
    }

    @JvmField
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(15.dp),
            tint = Color.Gray,
        )
    }
}
