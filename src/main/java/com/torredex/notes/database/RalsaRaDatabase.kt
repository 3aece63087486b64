package com.torredex.notes.database

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.torredex.notes.database.composeApp.getSchema
import com.torredex.notes.database.composeApp.newInstance

/**
 * As a Transacter, it can run calls made through getRalsaRaQueries inside one transaction.
 */
interface RalsaRaDatabase : Transacter {
  fun getRalsaRaQueries(): RalsaRaQueries

  companion object {
    /**
     * This getter calls getSchema on every access and does not store the result.
     */
    val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = RalsaRaDatabase::class.getSchema()

    /**
     * Lets callers build an instance with RalsaRaDatabase(driver).
     */
    operator fun invoke(driver: SqlDriver): RalsaRaDatabase =
        RalsaRaDatabase::class.newInstance(driver)
  }
}
