/*
 * On this target, composables always receive the shared no-op installer instance.
 */
package com.torredex.notes.ui.widgets

import androidx.compose.runtime.Composable

@Composable
fun rememberWidgetInstaller(): WidgetInstaller = NoOpWidgetInstaller
