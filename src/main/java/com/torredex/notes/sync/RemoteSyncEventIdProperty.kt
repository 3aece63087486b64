/*
 * A reference to RemoteSyncEvent's id property that can be called as a getter.
 */
package com.torredex.notes.sync

private val RemoteSyncEventIdProperty = RemoteSyncEvent::id
