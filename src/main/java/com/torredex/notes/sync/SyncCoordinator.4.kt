package com.torredex.notes.sync

import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.subscription.SubscriptionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncCoordinator(
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val subscriptionManager: SubscriptionManager,
    internal val supabaseClientProvider: SupabaseClientProvider,
    private val syncAuthManager: SyncAuthManager,
    private val revenueCatProfileBridge: RevenueCatProfileBridge,
    private val scope: CoroutineScope,
) {
    /**
     * With no replay and DROP_OLDEST, tryEmit always succeeds without suspending. A collector that
     * is not subscribed when the event fires never sees it.
     */
    private val _premiumLapsedEvent = kotlinx.coroutines.flow.MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST,
    )

    private val syncMutex = Mutex()

    private val _syncStatus = kotlinx.coroutines.flow.MutableStateFlow(SyncStatus.IDLE)
    private val _lastSyncTime = kotlinx.coroutines.flow.MutableStateFlow<Long?>(null)
    private val _lastSyncError = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    private var realtimeWatcherJob: kotlinx.coroutines.Job? = null
    private var realtimeWatcherUserId: String? = null

    suspend fun syncOnceIfEligible() {
        // Overlapping calls wait here instead of running concurrently.
        syncMutex.withLock {
            val authState = syncAuthManager.authState.value
            // Early returns leave the status and error untouched.
            if (authState !is SyncAuthState.Authenticated) {
                stopRealtimeWatcher()
                return
            }

            if (!supabaseClientProvider.isConfigured()) {
                stopRealtimeWatcher()
                return
            }

            _syncStatus.value = SyncStatus.SYNCING
            _lastSyncError.value = null

            try {
                val subscriptionStatus = subscriptionManager.status.value
                // While the subscription status is still loading, a running watcher is neither
                // started nor stopped; the sync continues either way.
                if (!subscriptionStatus.isLoading) {
                    if (subscriptionStatus.isPremium) {
                        ensureRealtimeWatcher(authState.userId)
                    } else {
                        // Premium lapsed while the realtime watcher was running.
                        val wasWatching = realtimeWatcherJob?.isActive == true
                        // The lapse event fires only when a live watcher is actually stopped, so
                        // repeated syncs by a non-premium user emit nothing.
                        if (wasWatching) {
                            _premiumLapsedEvent.tryEmit(Unit)
                        }
                        stopRealtimeWatcher()
                    }
                }

                revenueCatProfileBridge.syncProfile(
                    subscriptionManager.currentAppUserId(),
                    subscriptionStatus.isPremium,
                )

                syncAuthManager.ensureUserProfile()

                val deviceId = getOrCreateDeviceId()
                pushPendingOperations(authState.userId, deviceId)
                pullRemoteChanges(authState.userId)
                refreshLocalSyncedNoteImageReferences(authState.userId)
                refreshLocalSyncedNoteAudioReferences(authState.userId)

                val nowMillis = nowMillis()
                localSyncStateRepository.saveLastSyncTime(nowMillis)
                _lastSyncTime.value = nowMillis
                _syncStatus.value = SyncStatus.IDLE
            } catch (error: Exception) {
                _lastSyncError.value = error.message ?: "Unknown sync error"
                _syncStatus.value = SyncStatus.ERROR
                // Rethrown after recording, so callers see the failure; the last sync time is not
                // updated.
                throw error
            }
        }
    }

    private fun ensureRealtimeWatcher(userId: String) {
        // Same user with a live job is a no-op; a different user cancels the old watcher before
        // the new one starts.
        if (realtimeWatcherUserId == userId && realtimeWatcherJob?.isActive == true) return
        stopRealtimeWatcher()
        realtimeWatcherUserId = userId
        realtimeWatcherJob = scope.launch { realtimeWatcher(userId) }
    }

    internal fun stopRealtimeWatcher() {
        realtimeWatcherJob?.cancel()
        realtimeWatcherJob = null
        realtimeWatcherUserId = null
    }

}
