/*
 * Widget pinning contract: an availability flag plus a pin call returning its outcome.
 */
package com.torredex.notes.ui.widgets

interface WidgetInstaller {
    val isAvailable: Boolean

    fun pinWidget(target: WidgetInstallTarget): WidgetInstallResult
}
