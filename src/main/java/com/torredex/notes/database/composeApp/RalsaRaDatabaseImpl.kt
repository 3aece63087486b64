/*
 * Provides the database implementation: one SqlDriver backs both transaction handling and
 * RalsaRaQueries, while the nested Schema creates every table at version 1. Schema.create issues
 * one CREATE TABLE IF NOT EXISTS per table, so rerunning it on an existing database raises no
 * error and leaves present tables unchanged. migrate executes nothing.
 */
package com.torredex.notes.database.composeApp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.database.RalsaRaQueries

/**
 * The same driver goes to TransacterImpl and RalsaRaQueries, so transactions and queries act on
 * one connection source.
 */
internal class RalsaRaDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), RalsaRaDatabase {
  public override val ralsaRaQueries: RalsaRaQueries = RalsaRaQueries(driver)

  /**
   * Synchronous schema: every method returns QueryResult.Value, whose result is available as soon
   * as the call returns.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 1

    // Each execute passes a null identifier, so the statement is not cached, and 0 bound
    // parameters; trimMargin strips text up to each leading bar.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Flag columns such as isFavorite store booleans as INTEGER 0 or 1, defaulting to 0 when an
      // insert omits them.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS Note (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    title TEXT NOT NULL,
          |    content TEXT NOT NULL,
          |    dateCreated INTEGER NOT NULL,
          |    dateModified INTEGER NOT NULL,
          |    imageUri TEXT,
          |    isFavorite INTEGER DEFAULT 0 NOT NULL,
          |    isArchived INTEGER DEFAULT 0 NOT NULL,
          |    isPinned INTEGER DEFAULT 0 NOT NULL,
          |    color TEXT,
          |    backgroundPattern TEXT
          |)
          """.trimMargin(), 0)
      // priority falls back to the text NORMAL when omitted; dueDate and category may be NULL.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS Task (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    title TEXT NOT NULL,
          |    description TEXT NOT NULL,
          |    dateCreated INTEGER NOT NULL,
          |    dueDate INTEGER,
          |    isCompleted INTEGER DEFAULT 0 NOT NULL,
          |    priority TEXT NOT NULL DEFAULT 'NORMAL', -- LOW, NORMAL, HIGH
          |    category TEXT
          |)
          """.trimMargin(), 0)
      // name is UNIQUE, so inserting a second group with an existing name fails.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS NoteGroup (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    name TEXT NOT NULL UNIQUE,
          |    color TEXT NOT NULL, -- Hex color code
          |    iconName TEXT -- Icon resource name
          |)
          """.trimMargin(), 0)
      // The composite key allows each note and group pair once; deleting a Note or NoteGroup
      // removes matching rows only while SQLite foreign-key enforcement is on.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS NoteGroupMap (
          |    noteId INTEGER NOT NULL,
          |    groupId INTEGER NOT NULL,
          |    PRIMARY KEY (noteId, groupId),
          |    FOREIGN KEY (noteId) REFERENCES Note(id) ON DELETE CASCADE,
          |    FOREIGN KEY (groupId) REFERENCES NoteGroup(id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // currentCount starts at 0 unless an insert sets it.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS Goal (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    title TEXT NOT NULL,
          |    description TEXT NOT NULL,
          |    type TEXT NOT NULL, -- WEEKLY, DAILY, MONTHLY
          |    targetCount INTEGER NOT NULL,
          |    currentCount INTEGER NOT NULL DEFAULT 0,
          |    startDate INTEGER NOT NULL,
          |    endDate INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // date is UNIQUE, so a second row with the same timestamp fails to insert.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS Activity (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    date INTEGER NOT NULL UNIQUE, -- Date as timestamp
          |    completedTasks INTEGER NOT NULL DEFAULT 0,
          |    totalTasks INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // key is the primary key, so each key holds exactly one value row.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS SyncMetadata (
          |    key TEXT PRIMARY KEY NOT NULL,
          |    value TEXT NOT NULL,
          |    updatedAt INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // remoteId is UNIQUE yet nullable; SQLite treats NULLs as distinct, so many rows may lack a
      // remote id while an assigned one appears once. No foreign key ties localNoteId to Note.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS NoteSyncState (
          |    localNoteId INTEGER PRIMARY KEY NOT NULL,
          |    remoteId TEXT UNIQUE,
          |    ownerUserId TEXT,
          |    lastSyncedVersion INTEGER NOT NULL DEFAULT 0,
          |    lastSyncedAt INTEGER,
          |    lastLocalChangeAt INTEGER NOT NULL,
          |    syncStatus TEXT NOT NULL DEFAULT 'pending', -- pending, syncing, synced, failed, deleted
          |    deletedAt INTEGER
          |)
          """.trimMargin(), 0)
      // Same layout as NoteSyncState, keyed by localGroupId, likewise without a foreign key.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS GroupSyncState (
          |    localGroupId INTEGER PRIMARY KEY NOT NULL,
          |    remoteId TEXT UNIQUE,
          |    ownerUserId TEXT,
          |    lastSyncedVersion INTEGER NOT NULL DEFAULT 0,
          |    lastSyncedAt INTEGER,
          |    lastLocalChangeAt INTEGER NOT NULL,
          |    syncStatus TEXT NOT NULL DEFAULT 'pending', -- pending, syncing, synced, failed, deleted
          |    deletedAt INTEGER
          |)
          """.trimMargin(), 0)
      // Keyed by the same pair as NoteGroupMap but without foreign keys, so rows stay when a
      // mapping is deleted.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS GroupMembershipSyncState (
          |    noteId INTEGER NOT NULL,
          |    groupId INTEGER NOT NULL,
          |    remoteId TEXT UNIQUE,
          |    ownerUserId TEXT,
          |    lastSyncedVersion INTEGER NOT NULL DEFAULT 0,
          |    lastSyncedAt INTEGER,
          |    lastLocalChangeAt INTEGER NOT NULL,
          |    syncStatus TEXT NOT NULL DEFAULT 'pending', -- pending, syncing, synced, failed, deleted
          |    deletedAt INTEGER,
          |    PRIMARY KEY (noteId, groupId)
          |)
          """.trimMargin(), 0)
      // AUTOINCREMENT never reuses a deleted id, so ascending id follows insertion order; attempts
      // starts at 0.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS PendingSyncOperation (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    entityType TEXT NOT NULL, -- note, group, membership, bootstrap
          |    entityKey TEXT NOT NULL,
          |    operationType TEXT NOT NULL, -- upsert, delete, bootstrap
          |    payload TEXT,
          |    createdAt INTEGER NOT NULL,
          |    attempts INTEGER NOT NULL DEFAULT 0,
          |    lastAttemptAt INTEGER,
          |    errorMessage TEXT
          |)
          """.trimMargin(), 0)
      // noteId as primary key allows one reminder per note.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS NoteReminder (
          |    noteId INTEGER PRIMARY KEY NOT NULL,
          |    reminderTimeMs INTEGER NOT NULL,
          |    FOREIGN KEY (noteId) REFERENCES Note(id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Runs no statements for any version pair and invokes none of the callbacks.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
