/*
 * Provides one shared database, created lazily from a DatabaseDriverFactory that Koin resolves.
 */
package com.torredex.notes.di

import com.torredex.notes.data.DatabaseDriverFactory
import com.torredex.notes.data.createDatabase
import org.koin.core.module.Module
import org.koin.dsl.module

val databaseModule: Module = module {
    single { createDatabase(get<DatabaseDriverFactory>()) }
}
