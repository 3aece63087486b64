/*
 * Provides a do-nothing screen-view tracker for the JVM build.
 */
package com.torredex.notes.analytics

/**
 * Ignores screenName and returns Unit, so no view is recorded.
 */
internal fun trackScreenView(screenName: String) = Unit
