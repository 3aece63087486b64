/*
 * Defines four fixed filter options for browsing, in declaration order.
 */
package com.torredex.notes.ui.viewmodels

enum class BrowseFilter { SHORTCUT, TAGS, RECENT, SHARED }
