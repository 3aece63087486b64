package com.torredex.notes.database

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.torredex.notes.database.composeApp.schema
import com.torredex.notes.database.composeApp.newInstance

/**
 * As a Transacter, it can run calls made through ralsaRaQueries inside one transaction.
 */
interface RalsaRaDatabase : Transacter {
  val ralsaRaQueries: RalsaRaQueries

  companion object {
    /**
     * This getter reads schema on every access and does not store the result.
     */
    val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = RalsaRaDatabase::class.schema

    /**
     * Lets callers build an instance with RalsaRaDatabase(driver).
     */
    operator fun invoke(driver: SqlDriver): RalsaRaDatabase =
        RalsaRaDatabase::class.newInstance(driver)
  }
}
