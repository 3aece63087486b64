package com.torredex.notes.ui.editor

/**
 * Which colour the drawing screen's colour sheet changes: the stroke's or the canvas's.
 */
internal enum class ColorTarget {
    Stroke,
    Canvas,
}
