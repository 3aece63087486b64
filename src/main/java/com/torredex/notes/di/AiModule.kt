/*
 * Registers the AI services as Koin singletons, each created once on first request.
 */
package com.torredex.notes.di

import com.torredex.notes.ai.AiUsageRepository
import com.torredex.notes.ai.AiWriteGatekeeper
import com.torredex.notes.ai.SarvamTextEnhancer
import com.torredex.notes.ai.SupabaseAiUsageRepository
import org.koin.core.module.Module
import org.koin.dsl.module

val aiModule: Module = module {
    single { SarvamTextEnhancer(get()) }
    // Typed as the interface, so get<AiUsageRepository>() resolves to this instance.
    single<AiUsageRepository> { SupabaseAiUsageRepository(get()) }
    single { AiWriteGatekeeper(get(), get()) }
}
