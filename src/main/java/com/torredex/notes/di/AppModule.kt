package com.torredex.notes.di

import org.koin.core.module.Module

/**
 * All Koin modules needed to boot the shared app.
 */
fun appModules(): List<Module> = listOf(
    platformModule(),
    databaseModule,
    aiModule,
    syncModule,
    repositoryModule,
    viewModelModule,
)
