/*
 * Opens the SQLite file under the user's home directory and brings its tables up to the expected
 * layout each time a driver is built. The generated schema is created first, then the extra Note
 * columns, the reminder table and the sync tables are added, so every step must be able to run
 * again harmlessly.
 */
package com.torredex.notes.data

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver

import com.torredex.notes.database.RalsaRaDatabase

import java.io.File

class DatabaseDriverFactory {
    fun createDriver(): SqlDriver {
        val databasePath = File(System.getProperty("user.home"), ".ralsara")
        databasePath.mkdirs()
        val databaseFile = File(databasePath, "ralsara.db")
        val driver = JdbcSqliteDriver(url = "jdbc:sqlite:${databaseFile.absolutePath}")
        RalsaRaDatabase.Schema.create(driver)
        try {
            // SQLite rejects adding a column that already exists, so the error is swallowed and
            // reruns do nothing.
            driver.execute(null, "ALTER TABLE Note ADD COLUMN color TEXT", 0)
        } catch (e: Exception) {
            // column already exists
        }
        try {
            driver.execute(null, "ALTER TABLE Note ADD COLUMN backgroundPattern TEXT", 0)
        } catch (e: Exception) {
            // column already exists
        }
        try {
            // SQLite needs a default to add a NOT NULL column, and existing rows get 0.
            driver.execute(null, "ALTER TABLE Note ADD COLUMN isArchived INTEGER DEFAULT 0 NOT NULL", 0)
        } catch (e: Exception) {
            // column already exists
        }
        try {
            driver.execute(null, "ALTER TABLE Note ADD COLUMN isPinned INTEGER DEFAULT 0 NOT NULL", 0)
        } catch (e: Exception) {
            // column already exists
        }
        driver.execute(
            null,
            "CREATE TABLE IF NOT EXISTS NoteReminder (noteId INTEGER PRIMARY KEY NOT NULL, reminderTimeMs INTEGER NOT NULL, FOREIGN KEY (noteId) REFERENCES Note(id) ON DELETE CASCADE)",
            0
        )
        syncSchemaCreateStatements.forEach { statement ->
            driver.execute(null, statement, 0)
        }
        return driver
    }
}
