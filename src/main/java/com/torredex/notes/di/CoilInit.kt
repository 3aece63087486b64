package com.torredex.notes.di

import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.network.ktor3.KtorNetworkFetcherFactory

// Registers a Ktor-backed network fetcher on the singleton Coil image loader.
fun initCoil() {
    // setSafe keeps any loader already created, so repeated initCoil calls change nothing.
    SingletonImageLoader.setSafe { context ->
        ImageLoader.Builder(context)
            .components {
                add(KtorNetworkFetcherFactory())
            }
            .build()
    }
}
