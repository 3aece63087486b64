/*
 * Registers the sync layer with Koin, where each `single` creates one shared instance the first
 * time it is resolved and `get()` fills constructor parameters by type from the loaded modules.
 * The remote data sources, upload trackers, auth manager and profile bridge registered here all
 * feed into the sync coordinator, so it and any other consumer get the same instances.
 */
package com.torredex.notes.di

import com.torredex.notes.circle.CircleRepository
import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.subscription.SubscriptionManager
import com.torredex.notes.sync.NoteAudioRemoteDataSource
import com.torredex.notes.sync.NoteAudioUploadTracker
import com.torredex.notes.sync.NoteImageRemoteDataSource
import com.torredex.notes.sync.NoteImageUploadTracker
import com.torredex.notes.sync.RevenueCatProfileBridge
import com.torredex.notes.sync.SupabaseClientProvider
import com.torredex.notes.sync.SupabasePlatformConfigProvider
import com.torredex.notes.sync.SyncAuthManager
import com.torredex.notes.sync.SyncCoordinator
import org.koin.dsl.module

val syncModule = module {
    single { SupabasePlatformConfigProvider() }
    single { SupabaseClientProvider(get()) }
    single { NoteImageRemoteDataSource(get()) }
    // The trackers take no dependencies, and as singletons one instance is shared by every
    // consumer.
    single { NoteImageUploadTracker() }
    single { NoteAudioRemoteDataSource(get()) }
    single { NoteAudioUploadTracker() }
    single { RevenueCatProfileBridge(get()) }
    // Explicit type arguments name the two dependencies, and the repository comes from outside
    // this module.
    single { SyncAuthManager(get<SupabaseClientProvider>(), get<LocalSyncStateRepository>()) }
    single { CircleRepository(get()) }
    // RalsaRaDatabase, LocalSyncStateRepository and SubscriptionManager are not declared here,
    // so a module that provides them must be loaded too, or Koin fails when SyncCoordinator is
    // first resolved.
    single {
        // Named arguments with explicit types tie each parameter to one binding, so reordering the
        // constructor's parameters cannot silently swap dependencies.
        SyncCoordinator(
            database = get<RalsaRaDatabase>(),
            localSyncStateRepository = get<LocalSyncStateRepository>(),
            subscriptionManager = get<SubscriptionManager>(),
            noteImageRemoteDataSource = get<NoteImageRemoteDataSource>(),
            noteImageUploadTracker = get<NoteImageUploadTracker>(),
            noteAudioRemoteDataSource = get<NoteAudioRemoteDataSource>(),
            noteAudioUploadTracker = get<NoteAudioUploadTracker>(),
            supabaseClientProvider = get<SupabaseClientProvider>(),
            syncAuthManager = get<SyncAuthManager>(),
            revenueCatProfileBridge = get<RevenueCatProfileBridge>(),
        )
    }
}
