/*
 * Builds the Inter font family from four bundled resource fonts, one per weight, so styles asking
 * for Normal, Medium, SemiBold or Bold get the matching file.
 */
package com.torredex.notes.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.inter_bold
import ralsara.composeapp.generated.resources.inter_medium
import ralsara.composeapp.generated.resources.inter_regular
import ralsara.composeapp.generated.resources.inter_semibold
import org.jetbrains.compose.resources.Font

/**
 * Must be called during composition because the resources Font function used for each weight is
 * itself composable.
 */
@Composable
fun getInterFontFamily(): FontFamily {
    return FontFamily(
        Font(Res.font.inter_regular, FontWeight.Normal),
        Font(Res.font.inter_medium, FontWeight.Medium),
        Font(Res.font.inter_semibold, FontWeight.SemiBold),
        Font(Res.font.inter_bold, FontWeight.Bold)
    )
}
