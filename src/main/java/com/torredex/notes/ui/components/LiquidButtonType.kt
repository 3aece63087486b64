/*
 * Maps each liquid button style to a theme tint color. The lowercase import aliases keep the
 * theme's AccentBlue and AccentGreen apart from the same-named entries below.
 */
package com.torredex.notes.ui.components

import androidx.compose.ui.graphics.Color
import com.torredex.notes.ui.theme.AccentBlue as accentBlue
import com.torredex.notes.ui.theme.AccentGreen as accentGreen
import com.torredex.notes.ui.theme.ErrorColor as errorColor
import com.torredex.notes.ui.theme.InfoColor as infoColor
import com.torredex.notes.ui.theme.PrimaryOrange as primaryOrange
import com.torredex.notes.ui.theme.SecondaryOrange as secondaryOrange
import com.torredex.notes.ui.theme.SuccessColor as successColor
import com.torredex.notes.ui.theme.WarningColor as warningColor

enum class LiquidButtonType(val tintColor: Color) {
    Primary(primaryOrange),
    Secondary(secondaryOrange),
    Success(successColor),
    Error(errorColor),
    Warning(warningColor),
    Info(infoColor),
    AccentBlue(accentBlue),
    AccentGreen(accentGreen),
    /**
     * None carries Color.Unspecified, Compose's marker for a color that is not set.
     */
    None(Color.Unspecified)
}
