/*
 * Registers the repositories as Koin singletons; the note and group repositories receive the same
 * LocalSyncStateRepository instance, which is built from the database.
 */
package com.torredex.notes.di

import com.torredex.notes.data.repository.GroupRepository
import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.data.repository.NoteRepository
import com.torredex.notes.data.repository.ReminderRepository
import com.torredex.notes.database.RalsaRaDatabase
import org.koin.core.module.Module
import org.koin.dsl.module

val repositoryModule: Module = module {
    single { LocalSyncStateRepository(get<RalsaRaDatabase>()) }
    // Each untyped get() takes its type from the constructor parameter, so a missing definition
    // fails when this singleton is first resolved.
    single { NoteRepository(get(), get(), get<LocalSyncStateRepository>()) }
    single { GroupRepository(get(), get(), get(), get<LocalSyncStateRepository>()) }
    single { ReminderRepository(get()) }
}
