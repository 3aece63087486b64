package com.torredex.notes.ui.editor

/**
 * Private, so only code in this file can refer to these values.
 */
private enum class ColorTarget {
    Stroke,
    Canvas,
}
