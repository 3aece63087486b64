/*
 * Builds block ids by joining the current epoch milliseconds and a random hex number.
 */
package com.torredex.notes.ui.editor

import kotlin.random.Random
import kotlin.time.Clock

internal fun createEditorBlockId(): String {
    val timestamp = Clock.System.now().toEpochMilliseconds()
    // A negative value keeps its sign, so -255 becomes "-ff".
    val entropy = Random.nextLong().toString(radix = 16)
    return "block-$timestamp-$entropy"
}
