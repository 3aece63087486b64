package com.torredex.notes.sync

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onSubscription

/** Bridges an OS-delivered `ralsara://…` launch to the running Compose UI. */
object DesktopDeepLinks {
    /**
     * When the buffer is full, tryEmit fails and the link is dropped instead of blocking the
     * caller.
     */
    private val linkFlow = MutableSharedFlow<String>(extraBufferCapacity = 64)
    /**
     * Links that arrive while nothing collects yet, such as the app's own launch argument before
     * its window exists; the first collector takes them.
     */
    private val earlyLinks = mutableListOf<String>()
    /**
     * Each link reaches every collector: the sign-in callback and the window's notices.
     */
    val links: Flow<String> = linkFlow.onSubscription {
        synchronized(earlyLinks) { earlyLinks.toList().also { earlyLinks.clear() } }.forEach { emit(it) }
    }

    fun emit(url: String) {
        synchronized(earlyLinks) {
            if (linkFlow.subscriptionCount.value == 0) {
                earlyLinks += url
                return
            }
        }
        linkFlow.tryEmit(url)
    }
}
