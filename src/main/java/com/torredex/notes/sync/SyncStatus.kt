/*
 * The three states a sync pass reports: idle, running, or failed.
 */
package com.torredex.notes.sync

enum class SyncStatus {
    IDLE,
    SYNCING,
    ERROR
}
