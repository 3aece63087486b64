/*
 * Banner ad entry point whose empty body ignores the placement and modifier it receives.
 */
package com.torredex.notes.ui.ads

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BannerAdView(
    placement: AdPlacement,
    modifier: Modifier = Modifier,
) {
    // JVM build: renders nothing.
}
