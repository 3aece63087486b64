package com.torredex.notes.circle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

/**
 * What the Circle screens ask of the platform for an invite link. The desktop has no system share
 * sheet, so sharing puts the link on the clipboard as copying does.
 */
class CirclePlatformActions(
    val shareText: (String) -> Unit,
    val copyText: (String) -> Unit,
)

@Composable
fun rememberCirclePlatformActions(): CirclePlatformActions = remember {
    CirclePlatformActions(
        shareText = ::copyToClipboard,
        copyText = ::copyToClipboard,
    )
}

private fun copyToClipboard(text: String) {
    val selection = StringSelection(text)
    Toolkit.getDefaultToolkit().systemClipboard.setContents(selection, selection)
}
