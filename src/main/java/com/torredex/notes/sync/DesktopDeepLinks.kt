package com.torredex.notes.sync

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** Bridges an OS-delivered `ralsara://…` launch to the running Compose UI. */
object DesktopDeepLinks {
    /**
     * When the buffer is full, trySend fails and the link is dropped instead of blocking the
     * caller.
     */
    private val linkChannel = Channel<String>(Channel.BUFFERED)
    /**
     * Each link reaches a single collector.
     */
    val links: Flow<String> = linkChannel.receiveAsFlow()

    fun emit(url: String) {
        linkChannel.trySend(url)
    }
}
