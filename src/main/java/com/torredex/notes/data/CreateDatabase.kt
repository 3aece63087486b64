/*
 * Wraps a driver from the factory in the app database; the factory also runs all table setup
 * first.
 */
package com.torredex.notes.data

import com.torredex.notes.database.RalsaRaDatabase

fun createDatabase(driverFactory: DatabaseDriverFactory): RalsaRaDatabase {
    val driver = driverFactory.createDriver()
    return RalsaRaDatabase(driver)
}
