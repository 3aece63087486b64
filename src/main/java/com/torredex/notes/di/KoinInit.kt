package com.torredex.notes.di

import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.dsl.KoinAppDeclaration

/**
 * Starts Koin, applies the caller's declaration, then loads the app modules.
 */
fun initKoin(appDeclaration: KoinAppDeclaration = {}): KoinApplication =
    startKoin {
        // Runs first, so caller setup such as a logger applies before modules load.
        appDeclaration()
        modules(appModules())
    }
