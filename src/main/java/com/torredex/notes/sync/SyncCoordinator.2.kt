package com.torredex.notes.sync

import com.torredex.notes.data.databaseDispatcher
import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.subscription.SubscriptionManager
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

// Coordinates note synchronisation between the local database and the remote backend.
class SyncCoordinator(
    private val database: RalsaRaDatabase,
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val subscriptionManager: SubscriptionManager,
    private val noteImageRemoteDataSource: NoteImageRemoteDataSource,
    private val noteImageUploadTracker: NoteImageUploadTracker,
    private val noteAudioRemoteDataSource: NoteAudioRemoteDataSource,
    private val noteAudioUploadTracker: NoteAudioUploadTracker,
    private val supabaseClientProvider: SupabaseClientProvider,
    private val syncAuthManager: SyncAuthManager,
    private val revenueCatProfileBridge: RevenueCatProfileBridge
) {
    private val queries: RalsaRaQueries = database.ralsaRaQueries
    /**
     * SupervisorJob keeps one failed child, such as a collector throwing, from cancelling the
     * other watchers and the poll loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + databaseDispatcher)
    private val syncMutex = Mutex()
    private var realtimeWatcherJob: Job? = null
    private var realtimeWatcherUserId: String? = null
    private var started = false
    private var identifiedUserId: String? = null

    /**
     * One buffered slot lets an emit complete without suspending while a collector is busy. With
     * no subscriber, events are dropped.
     */
    private val _premiumLapsedEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val premiumLapsedEvent: SharedFlow<Unit> = _premiumLapsedEvent

    private val _syncStatus = MutableStateFlow(SyncStatus.IDLE)
    val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    private val _lastSyncTime = MutableStateFlow<Long?>(null)
    val lastSyncTime: StateFlow<Long?> = _lastSyncTime.asStateFlow()

    private val _lastSyncError = MutableStateFlow<String?>(null)
    val lastSyncError: StateFlow<String?> = _lastSyncError.asStateFlow()

    fun start() {
        // Repeat calls return here, so the collectors and poll loop are launched only once.
        if (started) return
        started = true

        scope.launch {
            _lastSyncTime.value = localSyncStateRepository.getLastSyncTime()
        }

        localSyncStateRepository.pendingOperationSignal
            .onEach { requestSync() }
            .launchIn(scope)

        subscriptionManager.status
            .onEach { requestSync() }
            .launchIn(scope)

        scope.launch {
            while (isActive) {
                // The delay comes before the check, so the first poll runs 20 seconds after start.
                delay(POLL_INTERVAL)
                // Failures are swallowed so a single failed attempt does not end the loop.
                runCatching { syncOnceIfEligible() }
            }
        }

        // React to auth state changes.
        scope.launch {
            syncAuthManager.authState.collect { state ->
                when (state) {
                    is SyncAuthState.SignedIn -> {
                        // Re-identify only when the user changes, so repeated SignedIn emissions
                        // for the same user skip the bridge call.
                        if (identifiedUserId != state.userId) {
                            revenueCatProfileBridge.signIn(state.userId)
                            identifiedUserId = state.userId
                        }
                        // Records the cutoff only if none exists, so signing in again keeps the
                        // earlier value.
                        localSyncStateRepository.setPullCutoffIsoIfNone(utcIsoInstantNow())
                        requestSync()
                    }
                    SyncAuthState.SignedOut -> {
                        revenueCatProfileBridge.signOut()
                        identifiedUserId = null
                        stopRealtimeWatcher()
                    }
                    SyncAuthState.Expired -> {
                        revenueCatProfileBridge.signOut()
                        identifiedUserId = null
                        stopRealtimeWatcher()
                        // Handled like SignedOut, plus a visible error.
                        _lastSyncError.value = "Session expired"
                    }
                }
            }
        }
    }

    private companion object {
        val POLL_INTERVAL = 20.seconds
    }
}
