/*
 * Native ad card entry point with an empty body; callers who omit placement get NOTES_LIST_NATIVE.
 */
package com.torredex.notes.ui.ads

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun NativeAdCard(
    placement: AdPlacement = AdPlacement.NOTES_LIST_NATIVE,
    modifier: Modifier = Modifier,
) {
    // JVM build: renders nothing.
}
