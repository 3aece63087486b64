package com.torredex.notes.ui.components

import androidx.compose.ui.graphics.Color
import com.torredex.notes.ui.theme.accentBlue
import com.torredex.notes.ui.theme.accentGreen
import com.torredex.notes.ui.theme.errorColor
import com.torredex.notes.ui.theme.infoColor
import com.torredex.notes.ui.theme.primaryPurple
import com.torredex.notes.ui.theme.secondaryOrange
import com.torredex.notes.ui.theme.successColor
import com.torredex.notes.ui.theme.warningColor

/**
 * Each type binds one theme tint color.
 */
enum class LiquidButtonType(val tintColor: Color) {
    Primary(primaryPurple),
    Secondary(secondaryOrange),
    Success(successColor),
    Error(errorColor),
    Warning(warningColor),
    Info(infoColor),
    AccentBlue(accentBlue),
    AccentGreen(accentGreen),
    /**
     * Color.Unspecified is a sentinel rather than a real color, so consumers must check for it
     * before tinting.
     */
    None(Color.Unspecified)
}
