/*
 * Wraps one SQL driver with typed reads and writes over notes, note groups, their pairings,
 * reminders, per-entity sync state, sync metadata and a queue of pending sync operations. Each
 * read returns a lazy Query that maps every cursor row, either through a caller's lambda or into
 * the matching row class. Each write runs a single statement and then names the tables it touched,
 * so listeners on those tables re-run their queries. Reads with bound arguments use private inner
 * query classes that register listeners on exactly the tables their SQL reads. Nothing here opens
 * a transaction itself; grouping several calls is left to the inherited transaction support.
 */
package com.torredex.notes.database

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl so callers can wrap several of these calls in one transaction; the driver
 * is held by the base class and reached here as driver for every statement and listener call.
 */
public class RalsaRaQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads the note whose id equals the argument and passes its eleven columns to mapper in select
   * order. Columns 5, 9 and 10 may be null; the rest are asserted non-null, so a NULL title would
   * throw instead of reaching mapper. No row comes back when no note has that id.
   */
  public fun <T : Any> getNoteById(id: Long, mapper: (
    id: Long,
    title: String,
    content: String,
    dateCreated: Long,
    dateModified: Long,
    imageUri: String?,
    isFavorite: Long,
    isArchived: Long,
    isPinned: Long,
    color: String?,
    backgroundPattern: String?,
  ) -> T): Query<T> = GetNoteByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)
    )
  }

  /**
   * Builds a Note from the row; the lambda's first parameter is named id_ so it does not shadow
   * the id argument.
   */
  public fun getNoteById(id: Long): Query<Note> = getNoteById(id) { id_, title, content,
      dateCreated, dateModified, imageUri, isFavorite, isArchived, isPinned, color, backgroundPattern
      ->
    Note(
      id_,
      title,
      content,
      dateCreated,
      dateModified,
      imageUri,
      isFavorite,
      isArchived,
      isPinned,
      color,
      backgroundPattern
    )
  }

  /**
   * Lists notes whose isArchived is exactly 0, pinned first and then by most recent modification.
   * For example, pinned at 10, unpinned at 30 and pinned at 20 come out as pinned 20, pinned 10,
   * unpinned 30. The query watches Note, so every write here that emits Note makes it re-run.
   */
  public fun <T : Any> getAllNotes(mapper: (
    id: Long,
    title: String,
    content: String,
    dateCreated: Long,
    dateModified: Long,
    imageUri: String?,
    isFavorite: Long,
    isArchived: Long,
    isPinned: Long,
    color: String?,
    backgroundPattern: String?,
  ) -> T): Query<T> = Query(720216437, arrayOf("Note"), driver, "RalsaRa.sq", "getAllNotes",
      "SELECT Note.id, Note.title, Note.content, Note.dateCreated, Note.dateModified, Note.imageUri, Note.isFavorite, Note.isArchived, Note.isPinned, Note.color, Note.backgroundPattern FROM Note WHERE isArchived = 0 ORDER BY isPinned DESC, dateModified DESC"
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)
    )
  }

  /**
   * Same rows as above, each built into a Note in column order.
   */
  public fun getAllNotes(): Query<Note> = getAllNotes { id, title, content, dateCreated,
      dateModified, imageUri, isFavorite, isArchived, isPinned, color, backgroundPattern ->
    Note(
      id,
      title,
      content,
      dateCreated,
      dateModified,
      imageUri,
      isFavorite,
      isArchived,
      isPinned,
      color,
      backgroundPattern
    )
  }

  /**
   * Lists notes whose isArchived is exactly 1, newest modification first, with no pin priority. A
   * flag holding any other value, such as 2, would appear neither here nor in getAllNotes.
   */
  public fun <T : Any> getArchivedNotes(mapper: (
    id: Long,
    title: String,
    content: String,
    dateCreated: Long,
    dateModified: Long,
    imageUri: String?,
    isFavorite: Long,
    isArchived: Long,
    isPinned: Long,
    color: String?,
    backgroundPattern: String?,
  ) -> T): Query<T> = Query(666468682, arrayOf("Note"), driver, "RalsaRa.sq",
      "getArchivedNotes",
      "SELECT Note.id, Note.title, Note.content, Note.dateCreated, Note.dateModified, Note.imageUri, Note.isFavorite, Note.isArchived, Note.isPinned, Note.color, Note.backgroundPattern FROM Note WHERE isArchived = 1 ORDER BY dateModified DESC"
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)
    )
  }

  public fun getArchivedNotes(): Query<Note> = getArchivedNotes { id, title, content, dateCreated,
      dateModified, imageUri, isFavorite, isArchived, isPinned, color, backgroundPattern ->
    Note(
      id,
      title,
      content,
      dateCreated,
      dateModified,
      imageUri,
      isFavorite,
      isArchived,
      isPinned,
      color,
      backgroundPattern
    )
  }

  /**
   * Returns up to value unarchived notes by dateModified descending, with value bound as the SQL
   * LIMIT. getRecentNotes(3) over five such notes yields the three latest, and pinned notes get no
   * priority. SQLite treats a negative limit as no limit, so -1 returns them all.
   */
  public fun <T : Any> getRecentNotes(
    value: Long,
    mapper: (
      id: Long,
      title: String,
      content: String,
      dateCreated: Long,
      dateModified: Long,
      imageUri: String?,
      isFavorite: Long,
      isArchived: Long,
      isPinned: Long,
      color: String?,
      backgroundPattern: String?,
    ) -> T,
  ): Query<T> = GetRecentNotesQuery(value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10)
    )
  }

  /**
   * The parameter is spelled value_ here, while the inner query keeps it as value.
   */
  public fun getRecentNotes(value_: Long): Query<Note> = getRecentNotes(value_) { id, title,
      content, dateCreated, dateModified, imageUri, isFavorite, isArchived, isPinned, color,
      backgroundPattern ->
    Note(
      id,
      title,
      content,
      dateCreated,
      dateModified,
      imageUri,
      isFavorite,
      isArchived,
      isPinned,
      color,
      backgroundPattern
    )
  }

  /**
   * Looks up one group by id; name and color are asserted non-null and iconName may be null. It
   * listens only to NoteGroup, so changes to note pairings do not refresh it.
   */
  public fun <T : Any> getGroupById(id: Long, mapper: (
    id: Long,
    name: String,
    color: String,
    iconName: String?,
  ) -> T): Query<T> = GetGroupByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)
    )
  }

  public fun getGroupById(id: Long): Query<NoteGroup> = getGroupById(id) { id_, name, color,
      iconName ->
    NoteGroup(
      id_,
      name,
      color,
      iconName
    )
  }

  /**
   * Lists every group in ascending name order and watches NoteGroup, so group inserts, updates and
   * deletes made through this class re-run it.
   */
  public fun <T : Any> getAllGroups(mapper: (
    id: Long,
    name: String,
    color: String,
    iconName: String?,
  ) -> T): Query<T> = Query(654106016, arrayOf("NoteGroup"), driver, "RalsaRa.sq",
      "getAllGroups",
      "SELECT NoteGroup.id, NoteGroup.name, NoteGroup.color, NoteGroup.iconName FROM NoteGroup ORDER BY name ASC"
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)
    )
  }

  public fun getAllGroups(): Query<NoteGroup> = getAllGroups { id, name, color, iconName ->
    NoteGroup(
      id,
      name,
      color,
      iconName
    )
  }

  /**
   * Finds groups whose name equals the argument by SQL equality, so whether 'Work' matches 'work'
   * depends on the column's collation. More than one row can come back if names repeat.
   */
  public fun <T : Any> getGroupByName(name: String, mapper: (
    id: Long,
    name: String,
    color: String,
    iconName: String?,
  ) -> T): Query<T> = GetGroupByNameQuery(name) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)
    )
  }

  /**
   * name_ avoids clashing with the name argument of the enclosing method.
   */
  public fun getGroupByName(name: String): Query<NoteGroup> = getGroupByName(name) { id, name_,
      color, iconName ->
    NoteGroup(
      id,
      name_,
      color,
      iconName
    )
  }

  /**
   * Returns the groups paired with noteId by joining NoteGroup to NoteGroupMap on the group id; a
   * note with no pairings yields an empty list.
   */
  public fun <T : Any> getGroupsForNote(noteId: Long, mapper: (
    id: Long,
    name: String,
    color: String,
    iconName: String?,
  ) -> T): Query<T> = GetGroupsForNoteQuery(noteId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)
    )
  }

  public fun getGroupsForNote(noteId: Long): Query<NoteGroup> = getGroupsForNote(noteId) { id, name,
      color, iconName ->
    NoteGroup(
      id,
      name,
      color,
      iconName
    )
  }

  /**
   * Returns every note–group pairing with no filter and no ORDER BY, so row order is whatever
   * SQLite returns and should not be relied on.
   */
  public fun <T : Any> getAllGroupMappings(mapper: (noteId: Long, groupId: Long) -> T): Query<T> =
      Query(-79246408, arrayOf("NoteGroupMap"), driver, "RalsaRa.sq", "getAllGroupMappings",
      "SELECT NoteGroupMap.noteId, NoteGroupMap.groupId FROM NoteGroupMap") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  public fun getAllGroupMappings(): Query<NoteGroupMap> = getAllGroupMappings { noteId, groupId ->
    NoteGroupMap(
      noteId,
      groupId
    )
  }

  /**
   * Reads the metadata row for one key; key, value and updatedAt are all asserted non-null.
   */
  public fun <T : Any> getSyncMetadata(key: String, mapper: (
    key: String,
    value: String,
    updatedAt: Long,
  ) -> T): Query<T> = GetSyncMetadataQuery(key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  public fun getSyncMetadata(key: String): Query<SyncMetadata> = getSyncMetadata(key) { key_, value_,
      updatedAt ->
    SyncMetadata(
      key_,
      value_,
      updatedAt
    )
  }

  /**
   * Reads the sync bookkeeping for one local note. remoteId, ownerUserId, lastSyncedAt and
   * deletedAt may be null, while lastSyncedVersion, lastLocalChangeAt and syncStatus are asserted
   * non-null. A note with no recorded state yields no row.
   */
  public fun <T : Any> getNoteSyncState(localNoteId: Long, mapper: (
    localNoteId: Long,
    remoteId: String?,
    ownerUserId: String?,
    lastSyncedVersion: Long,
    lastSyncedAt: Long?,
    lastLocalChangeAt: Long,
    syncStatus: String,
    deletedAt: Long?,
  ) -> T): Query<T> = GetNoteSyncStateQuery(localNoteId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)
    )
  }

  public fun getNoteSyncState(localNoteId: Long): Query<NoteSyncState> = getNoteSyncState(localNoteId)
      { localNoteId_, remoteId, ownerUserId, lastSyncedVersion, lastSyncedAt, lastLocalChangeAt,
      syncStatus, deletedAt ->
    NoteSyncState(
      localNoteId_,
      remoteId,
      ownerUserId,
      lastSyncedVersion,
      lastSyncedAt,
      lastLocalChangeAt,
      syncStatus,
      deletedAt
    )
  }

  /**
   * Finds note sync state by remote id, which may be null; a null argument matches rows whose
   * remoteId is NULL, through the IS form of the SQL built by the inner query class.
   */
  public fun <T : Any> getNoteSyncStateByRemoteId(remoteId: String?, mapper: (
    localNoteId: Long,
    remoteId: String?,
    ownerUserId: String?,
    lastSyncedVersion: Long,
    lastSyncedAt: Long?,
    lastLocalChangeAt: Long,
    syncStatus: String,
    deletedAt: Long?,
  ) -> T): Query<T> = GetNoteSyncStateByRemoteIdQuery(remoteId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)
    )
  }

  public fun getNoteSyncStateByRemoteId(remoteId: String?): Query<NoteSyncState> =
      getNoteSyncStateByRemoteId(remoteId) { localNoteId, remoteId_, ownerUserId, lastSyncedVersion,
      lastSyncedAt, lastLocalChangeAt, syncStatus, deletedAt ->
    NoteSyncState(
      localNoteId,
      remoteId_,
      ownerUserId,
      lastSyncedVersion,
      lastSyncedAt,
      lastLocalChangeAt,
      syncStatus,
      deletedAt
    )
  }

  /**
   * Group counterpart of getNoteSyncState, keyed by localGroupId, with the same nullability column
   * for column and watching GroupSyncState.
   */
  public fun <T : Any> getGroupSyncState(localGroupId: Long, mapper: (
    localGroupId: Long,
    remoteId: String?,
    ownerUserId: String?,
    lastSyncedVersion: Long,
    lastSyncedAt: Long?,
    lastLocalChangeAt: Long,
    syncStatus: String,
    deletedAt: Long?,
  ) -> T): Query<T> = GetGroupSyncStateQuery(localGroupId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)
    )
  }

  public fun getGroupSyncState(localGroupId: Long): Query<GroupSyncState> =
      getGroupSyncState(localGroupId) { localGroupId_, remoteId, ownerUserId, lastSyncedVersion,
      lastSyncedAt, lastLocalChangeAt, syncStatus, deletedAt ->
    GroupSyncState(
      localGroupId_,
      remoteId,
      ownerUserId,
      lastSyncedVersion,
      lastSyncedAt,
      lastLocalChangeAt,
      syncStatus,
      deletedAt
    )
  }

  /**
   * Group counterpart of getNoteSyncStateByRemoteId, with the same null handling for remoteId.
   */
  public fun <T : Any> getGroupSyncStateByRemoteId(remoteId: String?, mapper: (
    localGroupId: Long,
    remoteId: String?,
    ownerUserId: String?,
    lastSyncedVersion: Long,
    lastSyncedAt: Long?,
    lastLocalChangeAt: Long,
    syncStatus: String,
    deletedAt: Long?,
  ) -> T): Query<T> = GetGroupSyncStateByRemoteIdQuery(remoteId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)
    )
  }

  public fun getGroupSyncStateByRemoteId(remoteId: String?): Query<GroupSyncState> =
      getGroupSyncStateByRemoteId(remoteId) { localGroupId, remoteId_, ownerUserId, lastSyncedVersion,
      lastSyncedAt, lastLocalChangeAt, syncStatus, deletedAt ->
    GroupSyncState(
      localGroupId,
      remoteId_,
      ownerUserId,
      lastSyncedVersion,
      lastSyncedAt,
      lastLocalChangeAt,
      syncStatus,
      deletedAt
    )
  }

  /**
   * Reads sync state for one note–group pairing keyed on both ids. Its nine columns start with
   * noteId and groupId, then follow the same layout as the note and group sync state.
   */
  public fun <T : Any> getGroupMembershipSyncState(
    noteId: Long,
    groupId: Long,
    mapper: (
      noteId: Long,
      groupId: Long,
      remoteId: String?,
      ownerUserId: String?,
      lastSyncedVersion: Long,
      lastSyncedAt: Long?,
      lastLocalChangeAt: Long,
      syncStatus: String,
      deletedAt: Long?,
    ) -> T,
  ): Query<T> = GetGroupMembershipSyncStateQuery(noteId, groupId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)
    )
  }

  public fun getGroupMembershipSyncState(noteId: Long, groupId: Long): Query<GroupMembershipSyncState>
      = getGroupMembershipSyncState(noteId, groupId) { noteId_, groupId_, remoteId, ownerUserId,
      lastSyncedVersion, lastSyncedAt, lastLocalChangeAt, syncStatus, deletedAt ->
    GroupMembershipSyncState(
      noteId_,
      groupId_,
      remoteId,
      ownerUserId,
      lastSyncedVersion,
      lastSyncedAt,
      lastLocalChangeAt,
      syncStatus,
      deletedAt
    )
  }

  /**
   * Returns the whole pending-operation queue, oldest first by createdAt, with id breaking ties:
   * ids 7 and 9 both created at 100 come out 7 then 9. payload, lastAttemptAt and errorMessage may
   * be null.
   */
  public fun <T : Any> getPendingSyncOperations(mapper: (
    id: Long,
    entityType: String,
    entityKey: String,
    operationType: String,
    payload: String?,
    createdAt: Long,
    attempts: Long,
    lastAttemptAt: Long?,
    errorMessage: String?,
  ) -> T): Query<T> = Query(-1138619223, arrayOf("PendingSyncOperation"), driver, "RalsaRa.sq",
      "getPendingSyncOperations",
      "SELECT PendingSyncOperation.id, PendingSyncOperation.entityType, PendingSyncOperation.entityKey, PendingSyncOperation.operationType, PendingSyncOperation.payload, PendingSyncOperation.createdAt, PendingSyncOperation.attempts, PendingSyncOperation.lastAttemptAt, PendingSyncOperation.errorMessage FROM PendingSyncOperation ORDER BY createdAt ASC, id ASC"
      ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getString(8)
    )
  }

  public fun getPendingSyncOperations(): Query<PendingSyncOperation> = getPendingSyncOperations {
      id, entityType, entityKey, operationType, payload, createdAt, attempts, lastAttemptAt,
      errorMessage ->
    PendingSyncOperation(
      id,
      entityType,
      entityKey,
      operationType,
      payload,
      createdAt,
      attempts,
      lastAttemptAt,
      errorMessage
    )
  }

  /**
   * Only one column is selected, so there is no mapper overload and each row is just the reminder
   * time as a Long; no row comes back when the note has none.
   */
  public fun getReminderForNote(noteId: Long): Query<Long> = GetReminderForNoteQuery(noteId) { cursor
      ->
    cursor.getLong(0)!!
  }

  /**
   * Lists every reminder, unordered, and watches NoteReminder.
   */
  public fun <T : Any> getAllReminders(mapper: (noteId: Long, reminderTimeMs: Long) -> T): Query<T> =
      Query(-1503910155, arrayOf("NoteReminder"), driver, "RalsaRa.sq", "getAllReminders",
      "SELECT NoteReminder.noteId, NoteReminder.reminderTimeMs FROM NoteReminder") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  public fun getAllReminders(): Query<NoteReminder> = getAllReminders { noteId, reminderTimeMs ->
    NoteReminder(
      noteId,
      reminderTimeMs
    )
  }

  /**
   * SQLite answers last_insert_rowid() per connection, with the rowid of the most recent
   * successful insert. This query watches no tables, so it is never refreshed by writes. Call it
   * right after insertNote or insertGroup on the same connection, inside the same transaction if
   * other inserts could interleave, or it may report a different row.
   */
  public fun lastInsertId(): ExecutableQuery<Long> = Query(261991403, driver, "RalsaRa.sq",
      "lastInsertId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Adds a note without an id column, so the database assigns the id; read it back with
   * lastInsertId. The flags are Longs: the read queries treat isArchived 0 as active and 1 as
   * archived, and pinned notes are those with isPinned 1.
   */
  public fun insertNote(
    title: String,
    content: String,
    dateCreated: Long,
    dateModified: Long,
    imageUri: String?,
    isFavorite: Long,
    isArchived: Long,
    isPinned: Long,
    color: String?,
    backgroundPattern: String?,
  ) {
    // The trailing 10 is the number of bound parameters and must match the placeholders. The
    // zero-based bind indexes follow the column list, so reordering columns means renumbering
    // every bind.
    driver.execute(-1906247668,
        """
        |INSERT INTO Note (title, content, dateCreated, dateModified, imageUri, isFavorite, isArchived, isPinned, color, backgroundPattern)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          bindString(0, title)
          bindString(1, content)
          bindLong(2, dateCreated)
          bindLong(3, dateModified)
          // bindString with a null value binds SQL NULL; that is how a missing image, color or
          // pattern is stored.
          bindString(4, imageUri)
          bindLong(5, isFavorite)
          bindLong(6, isArchived)
          bindLong(7, isPinned)
          bindString(8, color)
          bindString(9, backgroundPattern)
        }
    // Emitting Note tells every query listening on that table, such as getAllNotes and
    // getNoteById, to re-run; inside a transaction the notice is held until the transaction ends.
    notifyQueries(-1906247668) { emit ->
      emit("Note")
    }
  }

  /**
   * Overwrites every editable column of the note with the given id and leaves dateCreated
   * untouched. If no note has that id, no rows change and no error is raised, yet Note listeners
   * are still notified.
   */
  public fun updateNote(
    title: String,
    content: String,
    dateModified: Long,
    imageUri: String?,
    isFavorite: Long,
    isArchived: Long,
    isPinned: Long,
    color: String?,
    backgroundPattern: String?,
    id: Long,
  ) {
    // id is bound last, at index 9, because the WHERE placeholder follows the nine SET
    // placeholders.
    driver.execute(1126622748,
        """
        |UPDATE Note
        |SET title = ?, content = ?, dateModified = ?, imageUri = ?, isFavorite = ?, isArchived = ?, isPinned = ?, color = ?, backgroundPattern = ?
        |WHERE id = ?
        """.trimMargin(), 10) {
          bindString(0, title)
          bindString(1, content)
          bindLong(2, dateModified)
          bindString(3, imageUri)
          bindLong(4, isFavorite)
          bindLong(5, isArchived)
          bindLong(6, isPinned)
          bindString(7, color)
          bindString(8, backgroundPattern)
          bindLong(9, id)
        }
    notifyQueries(1126622748) { emit ->
      emit("Note")
    }
  }

  /**
   * Removes one note by id. Listeners on NoteGroupMap and NoteReminder are notified along with
   * Note, so pairing and reminder queries read again after the delete.
   */
  public fun deleteNote(id: Long) {
    driver.execute(-1107824130, """DELETE FROM Note WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-1107824130) { emit ->
      emit("Note")
      emit("NoteGroupMap")
      emit("NoteReminder")
    }
  }

  /**
   * Sets isArchived and stamps dateModified in one statement. An archived note therefore lands at
   * the top of getArchivedNotes, which sorts by dateModified descending, and an unarchived one
   * moves up in getAllNotes.
   */
  public fun setArchivedState(
    isArchived: Long,
    dateModified: Long,
    id: Long,
  ) {
    driver.execute(-1160225394,
        """
        |UPDATE Note
        |SET isArchived = ?, dateModified = ?
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindLong(0, isArchived)
          bindLong(1, dateModified)
          bindLong(2, id)
        }
    notifyQueries(-1160225394) { emit ->
      emit("Note")
    }
  }

  public fun togglePinNote(id: Long) {
    // Flips the pin inside SQL, so no prior read is needed: 1 becomes 0, and any other stored
    // value, 0 or 2 alike, becomes 1. dateModified is not touched, so pinning does not change a
    // note's recency order.
    driver.execute(-889929774,
        """UPDATE Note SET isPinned = CASE WHEN isPinned = 1 THEN 0 ELSE 1 END WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-889929774) { emit ->
      emit("Note")
    }
  }

  /**
   * Adds a group with a database-assigned id; name and color are required and iconName may be
   * null.
   */
  public fun insertGroup(
    name: String,
    color: String,
    iconName: String?,
  ) {
    driver.execute(1029484965, """INSERT INTO NoteGroup (name, color, iconName) VALUES (?, ?, ?)""",
        3) {
          bindString(0, name)
          bindString(1, color)
          bindString(2, iconName)
        }
    notifyQueries(1029484965) { emit ->
      emit("NoteGroup")
    }
  }

  /**
   * Rewrites the name, color and icon of the group with the given id; id is bound last to match
   * the WHERE placeholder.
   */
  public fun updateGroup(
    name: String,
    color: String,
    iconName: String?,
    id: Long,
  ) {
    driver.execute(559187349,
        """UPDATE NoteGroup SET name = ?, color = ?, iconName = ? WHERE id = ?""", 4) {
          bindString(0, name)
          bindString(1, color)
          bindString(2, iconName)
          bindLong(3, id)
        }
    notifyQueries(559187349) { emit ->
      emit("NoteGroup")
    }
  }

  /**
   * Deletes one group and also notifies NoteGroupMap listeners, so getGroupsForNote and
   * getAllGroupMappings refresh too.
   */
  public fun deleteGroup(id: Long) {
    driver.execute(10810867, """DELETE FROM NoteGroup WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(10810867) { emit ->
      emit("NoteGroup")
      emit("NoteGroupMap")
    }
  }

  /**
   * INSERT OR IGNORE turns a rejected row into a silent no-op. If a constraint, such as uniqueness
   * on the pair, refuses a second (note 4, group 2), the call returns without error and the table
   * is unchanged; listeners are notified either way.
   */
  public fun addGroupToNote(noteId: Long, groupId: Long) {
    driver.execute(-1400847796,
        """INSERT OR IGNORE INTO NoteGroupMap (noteId, groupId) VALUES (?, ?)""", 2) {
          bindLong(0, noteId)
          bindLong(1, groupId)
        }
    notifyQueries(-1400847796) { emit ->
      emit("NoteGroupMap")
    }
  }

  /**
   * Removes only the pairing of this exact note and group, so the note keeps its other groups; no
   * match means no change.
   */
  public fun removeGroupFromNote(noteId: Long, groupId: Long) {
    driver.execute(618775446, """DELETE FROM NoteGroupMap WHERE noteId = ? AND groupId = ?""", 2) {
          bindLong(0, noteId)
          bindLong(1, groupId)
        }
    notifyQueries(618775446) { emit ->
      emit("NoteGroupMap")
    }
  }

  /**
   * Inserts a note with a caller-chosen id. INSERT OR REPLACE means that if the row clashes with
   * an existing one on a unique key such as id, SQLite deletes the old row and inserts this one,
   * so every column, dateCreated included, comes from the arguments.
   */
  public fun insertNoteWithId(
    id: Long?,
    title: String,
    content: String,
    dateCreated: Long,
    dateModified: Long,
    imageUri: String?,
    isFavorite: Long,
    isArchived: Long,
    isPinned: Long,
    color: String?,
    backgroundPattern: String?,
  ) {
    driver.execute(1694845869,
        """
        |INSERT OR REPLACE INTO Note (id, title, content, dateCreated, dateModified, imageUri, isFavorite, isArchived, isPinned, color, backgroundPattern)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
          // id is nullable; a null binds SQL NULL to the id column.
          bindLong(0, id)
          bindString(1, title)
          bindString(2, content)
          bindLong(3, dateCreated)
          bindLong(4, dateModified)
          bindString(5, imageUri)
          bindLong(6, isFavorite)
          bindLong(7, isArchived)
          bindLong(8, isPinned)
          bindString(9, color)
          bindString(10, backgroundPattern)
        }
    notifyQueries(1694845869) { emit ->
      emit("Note")
    }
  }

  /**
   * Group counterpart of insertNoteWithId, with the same replace-on-conflict behaviour for a
   * clashing id.
   */
  public fun insertGroupWithId(
    id: Long?,
    name: String,
    color: String,
    iconName: String?,
  ) {
    driver.execute(-1439977850,
        """
        |INSERT OR REPLACE INTO NoteGroup (id, name, color, iconName)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindLong(0, id)
          bindString(1, name)
          bindString(2, color)
          bindString(3, iconName)
        }
    notifyQueries(-1439977850) { emit ->
      emit("NoteGroup")
    }
  }

  /**
   * Empties Note with no WHERE clause and no parameters; like deleteNote, it also notifies
   * NoteGroupMap and NoteReminder listeners.
   */
  public fun deleteAllNotes() {
    driver.execute(1220156844, """DELETE FROM Note""", 0)
    notifyQueries(1220156844) { emit ->
      emit("Note")
      emit("NoteGroupMap")
      emit("NoteReminder")
    }
  }

  /**
   * Empties NoteGroup and notifies pairing listeners as well, since getGroupsForNote reads both
   * tables.
   */
  public fun deleteAllGroups() {
    driver.execute(-1027610551, """DELETE FROM NoteGroup""", 0)
    notifyQueries(-1027610551) { emit ->
      emit("NoteGroup")
      emit("NoteGroupMap")
    }
  }

  /**
   * Removes every note–group pairing and leaves the notes and groups themselves in place.
   */
  public fun deleteAllGroupMappings() {
    driver.execute(-1920261905, """DELETE FROM NoteGroupMap""", 0)
    notifyQueries(-1920261905) { emit ->
      emit("NoteGroupMap")
    }
  }

  /**
   * Stores the value for key. INSERT OR REPLACE replaces a row that clashes on a unique key, so
   * when key is unique, writing the same key twice keeps the later value and updatedAt.
   */
  public fun upsertSyncMetadata(
    key: String,
    value_: String,
    updatedAt: Long,
  ) {
    driver.execute(1131811450,
        """
        |INSERT OR REPLACE INTO SyncMetadata(key, value, updatedAt)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(0, key)
          bindString(1, value_)
          bindLong(2, updatedAt)
        }
    notifyQueries(1131811450) { emit ->
      emit("SyncMetadata")
    }
  }

  /**
   * Records sync bookkeeping for one note and replaces any row that clashes on a unique key. Every
   * column is written, so an earlier deletedAt or lastSyncedAt is not kept; it takes the value
   * passed, null included.
   */
  public fun upsertNoteSyncState(
    localNoteId: Long?,
    remoteId: String?,
    ownerUserId: String?,
    lastSyncedVersion: Long,
    lastSyncedAt: Long?,
    lastLocalChangeAt: Long,
    syncStatus: String,
    deletedAt: Long?,
  ) {
    driver.execute(-133500588,
        """
        |INSERT OR REPLACE INTO NoteSyncState(
        |    localNoteId,
        |    remoteId,
        |    ownerUserId,
        |    lastSyncedVersion,
        |    lastSyncedAt,
        |    lastLocalChangeAt,
        |    syncStatus,
        |    deletedAt
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          // localNoteId is typed nullable, so a null binds SQL NULL.
          bindLong(0, localNoteId)
          bindString(1, remoteId)
          bindString(2, ownerUserId)
          bindLong(3, lastSyncedVersion)
          bindLong(4, lastSyncedAt)
          bindLong(5, lastLocalChangeAt)
          bindString(6, syncStatus)
          bindLong(7, deletedAt)
        }
    notifyQueries(-133500588) { emit ->
      emit("NoteSyncState")
    }
  }

  /**
   * Group counterpart of upsertNoteSyncState, with the same full-row replace.
   */
  public fun upsertGroupSyncState(
    localGroupId: Long?,
    remoteId: String?,
    ownerUserId: String?,
    lastSyncedVersion: Long,
    lastSyncedAt: Long?,
    lastLocalChangeAt: Long,
    syncStatus: String,
    deletedAt: Long?,
  ) {
    driver.execute(1339976327,
        """
        |INSERT OR REPLACE INTO GroupSyncState(
        |    localGroupId,
        |    remoteId,
        |    ownerUserId,
        |    lastSyncedVersion,
        |    lastSyncedAt,
        |    lastLocalChangeAt,
        |    syncStatus,
        |    deletedAt
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindLong(0, localGroupId)
          bindString(1, remoteId)
          bindString(2, ownerUserId)
          bindLong(3, lastSyncedVersion)
          bindLong(4, lastSyncedAt)
          bindLong(5, lastLocalChangeAt)
          bindString(6, syncStatus)
          bindLong(7, deletedAt)
        }
    notifyQueries(1339976327) { emit ->
      emit("GroupSyncState")
    }
  }

  /**
   * Stores sync state for one note–group pairing; both ids are required and bound first, followed
   * by the shared sync columns.
   */
  public fun upsertGroupMembershipSyncState(
    noteId: Long,
    groupId: Long,
    remoteId: String?,
    ownerUserId: String?,
    lastSyncedVersion: Long,
    lastSyncedAt: Long?,
    lastLocalChangeAt: Long,
    syncStatus: String,
    deletedAt: Long?,
  ) {
    driver.execute(669557265,
        """
        |INSERT OR REPLACE INTO GroupMembershipSyncState(
        |    noteId,
        |    groupId,
        |    remoteId,
        |    ownerUserId,
        |    lastSyncedVersion,
        |    lastSyncedAt,
        |    lastLocalChangeAt,
        |    syncStatus,
        |    deletedAt
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindLong(0, noteId)
          bindLong(1, groupId)
          bindString(2, remoteId)
          bindString(3, ownerUserId)
          bindLong(4, lastSyncedVersion)
          bindLong(5, lastSyncedAt)
          bindLong(6, lastLocalChangeAt)
          bindString(7, syncStatus)
          bindLong(8, deletedAt)
        }
    notifyQueries(669557265) { emit ->
      emit("GroupMembershipSyncState")
    }
  }

  /**
   * Appends an operation to the queue. id, attempts, lastAttemptAt and errorMessage are not
   * supplied, so they get whatever the database gives omitted columns. getPendingSyncOperations
   * reads the queue back in createdAt, then id order.
   */
  public fun enqueuePendingSyncOperation(
    entityType: String,
    entityKey: String,
    operationType: String,
    payload: String?,
    createdAt: Long,
  ) {
    driver.execute(-710852804,
        """
        |INSERT INTO PendingSyncOperation(entityType, entityKey, operationType, payload, createdAt)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, entityType)
          bindString(1, entityKey)
          bindString(2, operationType)
          bindString(3, payload)
          bindLong(4, createdAt)
        }
    notifyQueries(-710852804) { emit ->
      emit("PendingSyncOperation")
    }
  }

  /**
   * Removes a single queued operation by its id; other entries, including those for the same
   * entity, stay.
   */
  public fun deletePendingSyncOperation(id: Long) {
    driver.execute(50951873, """DELETE FROM PendingSyncOperation WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(50951873) { emit ->
      emit("PendingSyncOperation")
    }
  }

  /**
   * Drops queued operations only where both entityType and entityKey match, so a key shared by two
   * entity types loses only the entries of the given type.
   */
  public fun deletePendingSyncOperationsForEntity(entityType: String, entityKey: String) {
    driver.execute(-1820816294,
        """DELETE FROM PendingSyncOperation WHERE entityType = ? AND entityKey = ?""", 2) {
          bindString(0, entityType)
          bindString(1, entityKey)
        }
    notifyQueries(-1820816294) { emit ->
      emit("PendingSyncOperation")
    }
  }

  /**
   * Records an attempt: attempts is raised by one inside SQL, so a row at 2 becomes 3 without
   * being read first. lastAttemptAt and errorMessage are overwritten, null included.
   */
  public fun incrementPendingSyncOperationAttempts(
    lastAttemptAt: Long?,
    errorMessage: String?,
    id: Long,
  ) {
    driver.execute(-1692614711,
        """
        |UPDATE PendingSyncOperation
        |SET attempts = attempts + 1,
        |    lastAttemptAt = ?,
        |    errorMessage = ?
        |WHERE id = ?
        """.trimMargin(), 3) {
          bindLong(0, lastAttemptAt)
          bindString(1, errorMessage)
          bindLong(2, id)
        }
    notifyQueries(-1692614711) { emit ->
      emit("PendingSyncOperation")
    }
  }

  /**
   * Empties the queue whatever the attempt counts or errors, and notifies PendingSyncOperation
   * listeners.
   */
  public fun clearPendingSyncOperations() {
    driver.execute(-1147356718, """DELETE FROM PendingSyncOperation""", 0)
    notifyQueries(-1147356718) { emit ->
      emit("PendingSyncOperation")
    }
  }

  /**
   * Sets a note's reminder, replacing a row that clashes on a unique key. If noteId is unique, a
   * second call for note 8 moves its reminder instead of adding another.
   */
  public fun upsertReminder(noteId: Long?, reminderTimeMs: Long) {
    driver.execute(-63312894,
        """INSERT OR REPLACE INTO NoteReminder (noteId, reminderTimeMs) VALUES (?, ?)""", 2) {
          bindLong(0, noteId)
          bindLong(1, reminderTimeMs)
        }
    notifyQueries(-63312894) { emit ->
      emit("NoteReminder")
    }
  }

  /**
   * After this, getReminderForNote returns no row for that note.
   */
  public fun deleteReminder(noteId: Long) {
    driver.execute(-1080877954, """DELETE FROM NoteReminder WHERE noteId = ?""", 1) {
          bindLong(0, noteId)
        }
    notifyQueries(-1080877954) { emit ->
      emit("NoteReminder")
    }
  }

  /**
   * Task, Goal and Activity are each cleared by their own method, and each method emits only its
   * own table name.
   */
  public fun deleteAllTasks() {
    driver.execute(1225280121, """DELETE FROM Task""", 0)
    notifyQueries(1225280121) { emit ->
      emit("Task")
    }
  }

  public fun deleteAllGoals() {
    driver.execute(1213674155, """DELETE FROM Goal""", 0)
    notifyQueries(1213674155) { emit ->
      emit("Goal")
    }
  }

  public fun deleteAllActivities() {
    driver.execute(1096222690, """DELETE FROM Activity""", 0)
    notifyQueries(1096222690) { emit ->
      emit("Activity")
    }
  }

  /**
   * Clears all reminders without touching the notes they belong to.
   */
  public fun deleteAllReminders() {
    driver.execute(-728649812, """DELETE FROM NoteReminder""", 0)
    notifyQueries(-728649812) { emit ->
      emit("NoteReminder")
    }
  }

  /**
   * Clears note sync state only. The group, membership and metadata tables have their own clear
   * methods, so a full sync reset needs all four calls, which can share one transaction.
   */
  public fun clearAllNoteSyncStates() {
    driver.execute(1102650244, """DELETE FROM NoteSyncState""", 0)
    notifyQueries(1102650244) { emit ->
      emit("NoteSyncState")
    }
  }

  public fun clearAllGroupSyncStates() {
    driver.execute(-2142944889, """DELETE FROM GroupSyncState""", 0)
    notifyQueries(-2142944889) { emit ->
      emit("GroupSyncState")
    }
  }

  public fun clearAllGroupMembershipSyncStates() {
    driver.execute(-538440323, """DELETE FROM GroupMembershipSyncState""", 0)
    notifyQueries(-538440323) { emit ->
      emit("GroupMembershipSyncState")
    }
  }

  public fun clearAllSyncMetadata() {
    driver.execute(860170655, """DELETE FROM SyncMetadata""", 0)
    notifyQueries(860170655) { emit ->
      emit("SyncMetadata")
    }
  }

  /**
   * Query for one note id; the id is captured at construction and bound on every execution, so a
   * re-run after a Note change looks up the same id.
   */
  private inner class GetNoteByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the Note table name, which is the name insertNote, updateNote and the other
     * note writers emit.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Note", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Note", listener = listener)
    }

    /**
     * The driver prepares the statement, binds the id at index 0 and hands the cursor to the
     * mapper supplied by the Query base class; 1 is the parameter count.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(518395577,
        """SELECT Note.id, Note.title, Note.content, Note.dateCreated, Note.dateModified, Note.imageUri, Note.isFavorite, Note.isArchived, Note.isPinned, Note.color, Note.backgroundPattern FROM Note WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    /**
     * The label names the statement the same way the file and query names passed to the
     * parameterless Query calls do.
     */
    override fun toString(): String = "RalsaRa.sq:getNoteById"
  }

  /**
   * Holds the row limit and binds it again on each execution, so refreshes keep the same limit.
   */
  private inner class GetRecentNotesQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Note", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Note", listener = listener)
    }

    /**
     * LIMIT holds the only placeholder, so value is bound at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1188139727,
        """SELECT Note.id, Note.title, Note.content, Note.dateCreated, Note.dateModified, Note.imageUri, Note.isFavorite, Note.isArchived, Note.isPinned, Note.color, Note.backgroundPattern FROM Note WHERE isArchived = 0 ORDER BY dateModified DESC LIMIT ?""",
        mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "RalsaRa.sq:getRecentNotes"
  }

  /**
   * Watches only NoteGroup, for one group id.
   */
  private inner class GetGroupByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("NoteGroup", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("NoteGroup", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-52459076,
        """SELECT NoteGroup.id, NoteGroup.name, NoteGroup.color, NoteGroup.iconName FROM NoteGroup WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "RalsaRa.sq:getGroupById"
  }

  /**
   * The SQL always uses =, unlike the remote-id queries, since name cannot be null.
   */
  private inner class GetGroupByNameQuery<out T : Any>(
    public val name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("NoteGroup", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("NoteGroup", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1126585068,
        """SELECT NoteGroup.id, NoteGroup.name, NoteGroup.color, NoteGroup.iconName FROM NoteGroup WHERE name = ?""",
        mapper, 1) {
      bindString(0, name)
    }

    override fun toString(): String = "RalsaRa.sq:getGroupByName"
  }

  private inner class GetGroupsForNoteQuery<out T : Any>(
    public val noteId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on both NoteGroup and NoteGroupMap because the SQL joins them; dropping either
     * name would leave results stale after writes to that table.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("NoteGroup", "NoteGroupMap", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("NoteGroup", "NoteGroupMap", listener = listener)
    }

    /**
     * trimMargin strips the leading pipes and indentation, so the driver receives plain multi-line
     * SQL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1538610894,
        """
        |SELECT NoteGroup.id, NoteGroup.name, NoteGroup.color, NoteGroup.iconName FROM NoteGroup
        |INNER JOIN NoteGroupMap ON NoteGroup.id = NoteGroupMap.groupId
        |WHERE NoteGroupMap.noteId = ?
        """.trimMargin(), mapper, 1) {
      bindLong(0, noteId)
    }

    override fun toString(): String = "RalsaRa.sq:getGroupsForNote"
  }

  /**
   * Holds both keys of a pairing and binds noteId, then groupId, in the order of the WHERE
   * placeholders.
   */
  private inner class GetGroupMembershipSyncStateQuery<out T : Any>(
    public val noteId: Long,
    public val groupId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("GroupMembershipSyncState", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("GroupMembershipSyncState", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1666591830,
        """SELECT GroupMembershipSyncState.noteId, GroupMembershipSyncState.groupId, GroupMembershipSyncState.remoteId, GroupMembershipSyncState.ownerUserId, GroupMembershipSyncState.lastSyncedVersion, GroupMembershipSyncState.lastSyncedAt, GroupMembershipSyncState.lastLocalChangeAt, GroupMembershipSyncState.syncStatus, GroupMembershipSyncState.deletedAt FROM GroupMembershipSyncState WHERE noteId = ? AND groupId = ?""",
        mapper, 2) {
      bindLong(0, noteId)
      bindLong(1, groupId)
    }

    override fun toString(): String = "RalsaRa.sq:getGroupMembershipSyncState"
  }

  /**
   * Selects a single column, so the mapper reads cursor index 0 only.
   */
  private inner class GetReminderForNoteQuery<out T : Any>(
    public val noteId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("NoteReminder", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("NoteReminder", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1178431980,
        """SELECT reminderTimeMs FROM NoteReminder WHERE noteId = ?""", mapper, 1) {
      bindLong(0, noteId)
    }

    override fun toString(): String = "RalsaRa.sq:getReminderForNote"
  }

  /**
   * Watches GroupSyncState for one local group id.
   */
  private inner class GetGroupSyncStateQuery<out T : Any>(
    public val localGroupId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("GroupSyncState", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("GroupSyncState", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1071507700,
        """SELECT GroupSyncState.localGroupId, GroupSyncState.remoteId, GroupSyncState.ownerUserId, GroupSyncState.lastSyncedVersion, GroupSyncState.lastSyncedAt, GroupSyncState.lastLocalChangeAt, GroupSyncState.syncStatus, GroupSyncState.deletedAt FROM GroupSyncState WHERE localGroupId = ?""",
        mapper, 1) {
      bindLong(0, localGroupId)
    }

    override fun toString(): String = "RalsaRa.sq:getGroupSyncState"
  }

  /**
   * The SQL text for this query depends on whether remoteId is null.
   */
  private inner class GetGroupSyncStateByRemoteIdQuery<out T : Any>(
    public val remoteId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("GroupSyncState", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("GroupSyncState", listener = listener)
    }

    /**
     * The identifier is null because the SQL text changes with remoteId, so one cached statement
     * cannot serve both forms. With null, the clause reads remoteId IS ? and binding NULL matches
     * rows whose remoteId is NULL; with =, a NULL comparison is never true and nothing would
     * return. For 'r1' the clause is remoteId = ? and matches 'r1' only.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT GroupSyncState.localGroupId, GroupSyncState.remoteId, GroupSyncState.ownerUserId, GroupSyncState.lastSyncedVersion, GroupSyncState.lastSyncedAt, GroupSyncState.lastLocalChangeAt, GroupSyncState.syncStatus, GroupSyncState.deletedAt FROM GroupSyncState WHERE remoteId ${ if (remoteId == null) "IS" else "=" } ?""",
        mapper, 1) {
      // bindString takes the nullable value and binds SQL NULL when remoteId is null, pairing with
      // the IS form above.
      bindString(0, remoteId)
    }

    override fun toString(): String = "RalsaRa.sq:getGroupSyncStateByRemoteId"
  }

  /**
   * Watches NoteSyncState for one local note id.
   */
  private inner class GetNoteSyncStateQuery<out T : Any>(
    public val localNoteId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("NoteSyncState", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("NoteSyncState", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2012405713,
        """SELECT NoteSyncState.localNoteId, NoteSyncState.remoteId, NoteSyncState.ownerUserId, NoteSyncState.lastSyncedVersion, NoteSyncState.lastSyncedAt, NoteSyncState.lastLocalChangeAt, NoteSyncState.syncStatus, NoteSyncState.deletedAt FROM NoteSyncState WHERE localNoteId = ?""",
        mapper, 1) {
      bindLong(0, localNoteId)
    }

    override fun toString(): String = "RalsaRa.sq:getNoteSyncState"
  }

  private inner class GetNoteSyncStateByRemoteIdQuery<out T : Any>(
    public val remoteId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("NoteSyncState", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("NoteSyncState", listener = listener)
    }

    /**
     * Uses the same IS or = switch and uncached statement as the group version, but over
     * NoteSyncState.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT NoteSyncState.localNoteId, NoteSyncState.remoteId, NoteSyncState.ownerUserId, NoteSyncState.lastSyncedVersion, NoteSyncState.lastSyncedAt, NoteSyncState.lastLocalChangeAt, NoteSyncState.syncStatus, NoteSyncState.deletedAt FROM NoteSyncState WHERE remoteId ${ if (remoteId == null) "IS" else "=" } ?""",
        mapper, 1) {
      bindString(0, remoteId)
    }

    override fun toString(): String = "RalsaRa.sq:getNoteSyncStateByRemoteId"
  }

  /**
   * Watches SyncMetadata and binds the key at index 0.
   */
  private inner class GetSyncMetadataQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("SyncMetadata", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("SyncMetadata", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(794106943,
        """SELECT SyncMetadata.key, SyncMetadata.value, SyncMetadata.updatedAt FROM SyncMetadata WHERE key = ?""",
        mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "RalsaRa.sq:getSyncMetadata"
  }
}
