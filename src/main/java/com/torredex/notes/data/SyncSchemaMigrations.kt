/*
 * Lists the SQL that creates the sync bookkeeping tables, which DatabaseDriverFactory.createDriver
 * runs each time it builds a driver. Each statement uses IF NOT EXISTS, so repeated runs leave
 * existing tables and rows alone.
 */
package com.torredex.notes.data

/**
 * The note, group and membership state tables share one column set: a unique nullable remoteId, a
 * version starting at 0, a required lastLocalChangeAt and a status that defaults to 'pending'.
 * Memberships are keyed by the noteId and groupId pair, so there is one row per pair, and queued
 * operations get an autoincrement id and an attempts counter starting at 0.
 */
val syncSchemaCreateStatements: List<String> = listOf(
    """
CREATE TABLE IF NOT EXISTS SyncMetadata (
    key TEXT PRIMARY KEY NOT NULL,
    value TEXT NOT NULL,
    updatedAt INTEGER NOT NULL
)
    """.trimIndent(),
    """
CREATE TABLE IF NOT EXISTS NoteSyncState (
    localNoteId INTEGER PRIMARY KEY NOT NULL,
    remoteId TEXT UNIQUE,
    ownerUserId TEXT,
    lastSyncedVersion INTEGER NOT NULL DEFAULT 0,
    lastSyncedAt INTEGER,
    lastLocalChangeAt INTEGER NOT NULL,
    syncStatus TEXT NOT NULL DEFAULT 'pending',
    deletedAt INTEGER
)
    """.trimIndent(),
    """
CREATE TABLE IF NOT EXISTS GroupSyncState (
    localGroupId INTEGER PRIMARY KEY NOT NULL,
    remoteId TEXT UNIQUE,
    ownerUserId TEXT,
    lastSyncedVersion INTEGER NOT NULL DEFAULT 0,
    lastSyncedAt INTEGER,
    lastLocalChangeAt INTEGER NOT NULL,
    syncStatus TEXT NOT NULL DEFAULT 'pending',
    deletedAt INTEGER
)
    """.trimIndent(),
    """
CREATE TABLE IF NOT EXISTS GroupMembershipSyncState (
    noteId INTEGER NOT NULL,
    groupId INTEGER NOT NULL,
    remoteId TEXT UNIQUE,
    ownerUserId TEXT,
    lastSyncedVersion INTEGER NOT NULL DEFAULT 0,
    lastSyncedAt INTEGER,
    lastLocalChangeAt INTEGER NOT NULL,
    syncStatus TEXT NOT NULL DEFAULT 'pending',
    deletedAt INTEGER,
    PRIMARY KEY (noteId, groupId)
)
    """.trimIndent(),
    """
CREATE TABLE IF NOT EXISTS PendingSyncOperation (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    entityType TEXT NOT NULL,
    entityKey TEXT NOT NULL,
    operationType TEXT NOT NULL,
    payload TEXT,
    createdAt INTEGER NOT NULL,
    attempts INTEGER NOT NULL DEFAULT 0,
    lastAttemptAt INTEGER,
    errorMessage TEXT
)
    """.trimIndent()
)
