package com.torredex.notes.sync

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Bridges an OS-delivered `ralsara://…` launch to the running Compose UI. */
object DesktopDeepLinks {
    /**
     * When the buffer is full, tryEmit fails and the link is dropped instead of blocking the
     * caller. Nothing is replayed, so a link reaches only the collectors running when it arrives.
     */
    private val linkFlow = MutableSharedFlow<String>(extraBufferCapacity = 64)
    /**
     * Each link reaches every collector: the sign-in callback and the window's notices.
     */
    val links: Flow<String> = linkFlow

    fun emit(url: String) {
        linkFlow.tryEmit(url)
    }
}
