@file:JvmName("RalsaRaDatabaseImplKt")

package com.torredex.notes.database.composeApp

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.torredex.notes.database.RalsaRaDatabase

import kotlin.reflect.KClass

/**
 * Lets callers reach the schema as RalsaRaDatabase::class.schema.
 */
internal val KClass<RalsaRaDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = RalsaRaDatabaseImpl.Schema

/**
 * Builds the implementation so callers depend only on the RalsaRaDatabase interface.
 */
internal fun KClass<RalsaRaDatabase>.newInstance(driver: SqlDriver): RalsaRaDatabase =
    RalsaRaDatabaseImpl(driver)
