/*
 * Singleton installer that reports no availability and answers every target with Unsupported.
 */
package com.torredex.notes.ui.widgets

internal object NoOpWidgetInstaller : WidgetInstaller {
    override val isAvailable: Boolean = false

    override fun pinWidget(target: WidgetInstallTarget): WidgetInstallResult {
        return WidgetInstallResult.Unsupported
    }
}
