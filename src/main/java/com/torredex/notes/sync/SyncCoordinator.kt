/*
 * Keeps the local notes database and the remote backend in step for the signed-in user. start()
 * wires several triggers into syncOnceIfEligible: the pending-operation signal, subscription
 * status changes, auth state changes and a 20-second poll. syncOnceIfEligible runs under a single
 * mutex, so only one pass runs at a time. Each pass pushes queued local operations (notes, then
 * groups, then memberships), pulls remote change events after a stored cursor and applies them
 * locally, then rewrites leftover local media paths in synced notes to remote references.
 * Per-entity sync-state rows (remote id, owner, last local change, status, deletion time) decide
 * which side wins a conflict, and the stamp helpers rewrite them after every push or pull.
 */
package com.torredex.notes.sync

import app.cash.sqldelight.TransactionWithReturn
import com.torredex.notes.data.databaseDispatcher
import com.torredex.notes.data.repository.LocalSyncStateRepository
import com.torredex.notes.database.GroupSyncState
import com.torredex.notes.database.Note
import com.torredex.notes.database.NoteSyncState
import com.torredex.notes.database.PendingSyncOperation
import com.torredex.notes.database.RalsaRaDatabase
import com.torredex.notes.database.RalsaRaQueries
import com.torredex.notes.subscription.SubscriptionManager
import com.torredex.notes.ui.common.encodeNoteBlocks
import com.torredex.notes.ui.common.parseNoteBlocks
import com.torredex.notes.ui.editor.ImageBlock
import com.torredex.notes.ui.editor.VoiceBlock
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.rpc
import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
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
import kotlinx.coroutines.sync.withLock

/**
 * Copies each field unchanged into the request body for the save_remote_note RPC; nothing is
 * renamed or derived here.
 */
internal fun RemoteNoteMutation.toSaveRemoteNoteRpcRequest(): SaveRemoteNoteRpcRequest {
    return SaveRemoteNoteRpcRequest(
        id = id,
        userId = userId,
        title = title,
        content = content,
        imagePath = imagePath,
        isFavorite = isFavorite,
        isArchived = isArchived,
        isPinned = isPinned,
        color = color,
        backgroundPattern = backgroundPattern,
        createdAt = createdAt,
        clientUpdatedAt = clientUpdatedAt,
        deletedAt = deletedAt,
        lastModifiedByDeviceId = lastModifiedByDeviceId
    )
}

/**
 * Copies each group field unchanged into the request body for the save_remote_note_group RPC.
 */
internal fun RemoteGroupMutation.toSaveRemoteGroupRpcRequest(): SaveRemoteGroupRpcRequest {
    return SaveRemoteGroupRpcRequest(
        id = id,
        userId = userId,
        name = name,
        color = color,
        iconName = iconName,
        createdAt = createdAt,
        clientUpdatedAt = clientUpdatedAt,
        deletedAt = deletedAt,
        lastModifiedByDeviceId = lastModifiedByDeviceId
    )
}

/**
 * Copies each membership field unchanged into the request body for the
 * save_remote_note_group_membership RPC; noteId and groupId are remote ids at this point.
 */
internal fun RemoteMembershipMutation.toSaveRemoteMembershipRpcRequest(): SaveRemoteMembershipRpcRequest {
    return SaveRemoteMembershipRpcRequest(
        id = id,
        userId = userId,
        noteId = noteId,
        groupId = groupId,
        clientUpdatedAt = clientUpdatedAt,
        deletedAt = deletedAt,
        lastModifiedByDeviceId = lastModifiedByDeviceId
    )
}

// Coordinates note synchronisation between the local database and the remote backend.
class SyncCoordinator(
    private val database: RalsaRaDatabase,
    private val localSyncStateRepository: LocalSyncStateRepository,
    private val subscriptionManager: SubscriptionManager,
    private val noteImageRemoteDataSource: NoteImageRemoteDataSource,
    private val noteImageUploadTracker: NoteImageUploadTracker,
    private val noteAudioRemoteDataSource: NoteAudioRemoteDataSource,
    private val noteAudioUploadTracker: NoteAudioUploadTracker,
    internal val supabaseClientProvider: SupabaseClientProvider,
    private val syncAuthManager: SyncAuthManager,
    private val revenueCatProfileBridge: RevenueCatProfileBridge
) {
    /**
     * Every local read and write in this class goes through this one queries object.
     */
    private val queries: RalsaRaQueries = database.ralsaRaQueries
    /**
     * SupervisorJob keeps one failed child (a sync pass, a flow collector, the realtime watcher)
     * from cancelling its siblings or the scope. All of this work runs on the database dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + databaseDispatcher)
    /**
     * Serialises sync passes. A request that arrives while a pass is running waits for the lock
     * and then runs a full pass of its own; it is not dropped.
     */
    private val syncMutex = Mutex()
    /**
     * Handle of the running realtime watcher. ensureRealtimeWatcher checks it together with
     * realtimeWatcherUserId to decide whether a restart is needed.
     */
    private var realtimeWatcherJob: Job? = null
    private var realtimeWatcherUserId: String? = null
    /**
     * Makes every start() call after the first a no-op.
     */
    private var started = false
    /**
     * The user id last passed to subscriptionManager.logIn without an exception. It is null when
     * nobody has been identified or after a sign-out, and it stops repeated logIn calls for the
     * same user.
     */
    private var identifiedUserId: String? = null

    /**
     * With no replay and one buffer slot that drops the oldest value, tryEmit never suspends and
     * never fails. When no one is collecting at the moment of emission, the event is lost.
     */
    private val _premiumLapsedEvent = kotlinx.coroutines.flow.MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST,
    )
    val premiumLapsedEvent: SharedFlow<Unit> = _premiumLapsedEvent

    /**
     * Starts as IDLE. A pass sets SYNCING at its start and ends in IDLE on success or ERROR on
     * failure. Ineligible passes return without touching it.
     */
    private val _syncStatus = MutableStateFlow(SyncStatus.IDLE)
    val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    /**
     * Holds null until start() has loaded the stored value, and stays null if nothing was stored
     * yet.
     */
    private val _lastSyncTime = MutableStateFlow<Long?>(null)
    val lastSyncTime: StateFlow<Long?> = _lastSyncTime.asStateFlow()

    /**
     * Cleared when a pass begins. After a failed pass it holds the exception message, or a
     * fallback text when the message is null.
     */
    private val _lastSyncError = MutableStateFlow<String?>(null)
    val lastSyncError: StateFlow<String?> = _lastSyncError.asStateFlow()

    /**
     * Launches every trigger that leads to a sync pass. Each trigger calls requestSync or
     * syncOnceIfEligible directly, so bursts of signals simply queue extra passes behind
     * syncMutex.
     */
    fun start() {
        if (started) return
        started = true

        // Loads the persisted last sync time asynchronously, so observers may briefly see null
        // right after start().
        scope.launch {
            _lastSyncTime.value = localSyncStateRepository.getLastSyncTime()
        }

        // Each signal from the pending-operation queue requests a pass, so local edits are pushed
        // without waiting for the poll.
        localSyncStateRepository.pendingOperationSignal
            .onEach { requestSync() }
            .launchIn(scope)

        // A subscription status change can start or stop the realtime watcher, so it requests a
        // pass as well.
        subscriptionManager.status
            .onEach { requestSync() }
            .launchIn(scope)

        // Fallback poll that waits POLL_INTERVAL (20 seconds) before each pass. runCatching keeps
        // a failed pass, which rethrows, from ending the loop.
        scope.launch {
            while (isActive) {
                delay(POLL_INTERVAL)
                runCatching { syncOnceIfEligible() }
            }
        }

        // React to auth state changes.
        scope.launch {
            // Feeds each auth state to AuthStateCollector, which reconciles the subscription
            // identity and then requests a pass. Collection lasts as long as scope.
            syncAuthManager.authState.collect(AuthStateCollector(this@SyncCoordinator))
        }
    }

    /**
     * Keeps the subscription manager's logged-in user aligned with the auth state. If logIn
     * throws, identifiedUserId stays unchanged, so the next Authenticated state tries again. After
     * a new user is handled, purchases are restored unless the status is loading or premium.
     */
    suspend fun reconcileSubscriptionIdentity(authState: SyncAuthState) {
        when (authState) {
            is SyncAuthState.Authenticated -> {
                // A blank user id is treated as no user and changes nothing.
                val userId = authState.userId.takeIf { it.isNotBlank() } ?: return
                // Same user as last time: neither logIn nor the restore below runs again.
                if (userId == identifiedUserId) return
                runCatching { subscriptionManager.logIn(userId) }
                    .onSuccess { identifiedUserId = userId }
            }

            is SyncAuthState.SignedOut -> {
                // Nothing to log out of when no user was identified.
                if (identifiedUserId == null) return
                runCatching { subscriptionManager.logOut() }
                // Cleared even when logOut threw, so a later sign-in always calls logIn again.
                identifiedUserId = null
                // A sign-out never reaches the purchase restore below.
                return
            }

            else -> return
        }

        // Non-premium users get their purchases restored after identification.
        val status = subscriptionManager.status.value
        // Also reached after a failed logIn, because the failure is only caught and not returned.
        // A restore failure is swallowed.
        if (status.isLoading || status.isPremium) return
        runCatching { subscriptionManager.restorePurchases() }
    }

    /**
     * Fire-and-forget. The pass runs in scope, and its exception is dropped here because
     * syncOnceIfEligible has already recorded it in lastSyncError before rethrowing.
     */
    fun requestSync() {
        scope.launch {
            runCatching { syncOnceIfEligible() }
        }
    }

    /**
     * Runs one full pass when the user is authenticated and the client is configured. Otherwise it
     * stops the realtime watcher and returns with syncStatus and lastSyncError unchanged. Any
     * failure inside the pass sets ERROR and the message, then is rethrown.
     */
    suspend fun syncOnceIfEligible() {
        syncMutex.withLock {
            val authState = syncAuthManager.authState.value
            if (authState !is SyncAuthState.Authenticated) {
                // The realtime watcher stops on the first pass that sees a non-authenticated
                // state.
                stopRealtimeWatcher()
                return
            }

            // The same early exit applies when the backend client is not configured.
            if (!supabaseClientProvider.isConfigured) {
                stopRealtimeWatcher()
                return
            }

            // Status is changed only after both eligibility checks, so skipped passes leave it as
            // it was.
            _syncStatus.value = SyncStatus.SYNCING
            _lastSyncError.value = null

            try {
                val subscriptionStatus = subscriptionManager.status.value
                // While the subscription status is still loading, the watcher is left exactly as
                // it is.
                if (!subscriptionStatus.isLoading) {
                    if (subscriptionStatus.isPremium) {
                        // Restarts the watcher only if the user changed or the previous job is no
                        // longer active.
                        ensureRealtimeWatcher(authState.userId)
                    } else {
                        // Premium lapsed while the realtime watcher was running.
                        val wasWatching = realtimeWatcherJob?.isActive == true
                        // The event fires only when a running watcher is being stopped, so a user
                        // who was never premium gets no lapse event.
                        if (wasWatching) {
                            _premiumLapsedEvent.tryEmit(Unit)
                        }
                        stopRealtimeWatcher()
                    }
                }

                // Only a RevenueCat app user can be bridged; without one the profile sync is skipped.
                subscriptionManager.currentAppUserId()?.let { appUserId ->
                    revenueCatProfileBridge.syncProfile(
                        appUserId,
                        subscriptionStatus.isPremium,
                    )
                }

                // Runs before any push or pull. If it throws, the pass ends in ERROR before any
                // data moves.
                syncAuthManager.ensureUserProfile()

                // The device id is stamped on every remote write as lastModifiedByDeviceId.
                val deviceId = getOrCreateDeviceId()
                // Pushing before pulling means entities written here are already stamped synced.
                // Events for those writes, pulled next, are then applied instead of being skipped
                // as older than an unsynced local edit.
                pushPendingOperations(authState.userId, deviceId)
                pullRemoteChanges(authState.userId)
                // Runs after the pull, so notes just imported or updated are also checked for
                // remaining local media paths.
                refreshLocalSyncedNoteImageReferences(authState.userId)
                refreshLocalSyncedNoteAudioReferences(authState.userId)

                // The last sync time is saved only after every step of the pass succeeded.
                val nowMillis = nowMillis()
                localSyncStateRepository.saveLastSyncTime(nowMillis)
                _lastSyncTime.value = nowMillis
                _syncStatus.value = SyncStatus.IDLE
            } catch (error: Exception) {
                // A null exception message is replaced by a fixed text so observers always get a
                // string.
                _lastSyncError.value = error.message ?: "Unknown sync error"
                _syncStatus.value = SyncStatus.ERROR
                // Rethrown so that direct callers see the failure. requestSync and the poll loop
                // catch it.
                throw error
            }
        }
    }

    /**
     * Keeps at most one watcher, tied to one user. It returns early when a live watcher already
     * serves userId; otherwise it cancels any old one and launches a new job in scope.
     */
    private fun ensureRealtimeWatcher(userId: String) {
        if (realtimeWatcherUserId == userId && realtimeWatcherJob?.isActive == true) return
        stopRealtimeWatcher()
        realtimeWatcherUserId = userId
        // The watcher body runs in RealtimeWatcherLaunch, given this coordinator and the user id.
        realtimeWatcherJob = scope.launch { RealtimeWatcherLaunch(this@SyncCoordinator, userId)() }
    }

    /**
     * Cancels the watcher job, if any, and clears both fields; with no watcher running it only
     * clears the fields.
     */
    internal fun stopRealtimeWatcher() {
        realtimeWatcherJob?.cancel()
        realtimeWatcherJob = null
        realtimeWatcherUserId = null
    }

    // Pushes pending sync operations in priority order, dispatching each one by entity type.
    // Operations of an unknown entity type are dropped from the queue.
    private suspend fun pushPendingOperations(userId: String, deviceId: String) {
        // Reads the queue once, so operations queued during this pass are handled by a later pass.
        val pendingOps = localSyncStateRepository.getPendingOperations()
        if (pendingOps.isEmpty()) {
            debugLog("No pending operations for user=$userId")
            return
        }
        debugLog("Processing ${pendingOps.size} pending operations for user=$userId")
        // Sort order is notes (priority 0), then groups (1), memberships (2) and unknown types
        // (3), with ties broken by createdAt and then id. Notes and groups go first so that a
        // membership in the same pass finds their fresh remote ids; for example, a membership
        // queued before its note is still pushed after it.
        pendingOps
            .sortedWith(
                compareBy<PendingSyncOperation> { entityPriority(it.entityType) }
                    .thenBy { it.createdAt }
                    .thenBy { it.id }
            )
            .forEach { op ->
                debugLog("Handling pending operation: id=${op.id}, type=${op.entityType}, key=${op.entityKey}, op=${op.operationType}")
            // Each process method catches failures of its remote calls and records them, so one
            // failed operation does not stop the rest of the loop.
            when (op.entityType) {
                "membership" -> {
                    processMembershipOperation(op, userId, deviceId)
                }
                "note" -> {
                    processNoteOperation(op, userId, deviceId)
                }
                "group" -> {
                    processGroupOperation(op, userId, deviceId)
                }
                else -> {
                    localSyncStateRepository.removePendingOperation(op.id)
                }
            }
        }
    }

    /**
     * Pushes a pending note upsert or delete to the remote store.
     * Failures are logged and recorded as a failed attempt on the operation.
     */
    private suspend fun processNoteOperation(
        operation: PendingSyncOperation,
        userId: String,
        deviceId: String,
    ) {
        // Key format is "<prefix>:<localId>", and everything after the first ':' is parsed. For
        // example, "note:42" gives 42. A key whose tail is not a number, such as "note:x", is
        // dropped from the queue.
        val localNoteId = operation.entityKey.substringAfter(':').toLongOrNull() ?: run {
            localSyncStateRepository.removePendingOperation(operation.id)
            return
        }
        // Null for a note that has never been pushed or pulled.
        val syncState = queries.getNoteSyncState(localNoteId).executeAsOneOrNull()

        when (operation.operationType) {
            "upsert" -> {
                // The note no longer exists locally, so the upsert is obsolete and is dropped.
                val note = queries.getNoteById(localNoteId).executeAsOneOrNull()
                if (note == null) {
                    localSyncStateRepository.removePendingOperation(operation.id)
                    return
                }
                runCatching {
                    // Reuses the stored remote id, or creates a fresh UUID on the first push. From
                    // here on, the id used is the one in the record the server returns.
                    val remoteId = syncState?.remoteId ?: randomUuid()
                    // Local 0/1 flags become booleans, where any nonzero value counts as true.
                    // Local epoch-millisecond times become ISO strings.
                    val remoteRecord = saveRemoteNote(
                        syncState?.remoteId,
                        RemoteNoteMutation(
                            id = remoteId,
                            userId = userId,
                            title = note.title,
                            content = note.content,
                            imagePath = note.imageUri,
                            isFavorite = note.isFavorite != 0L,
                            isArchived = note.isArchived != 0L,
                            isPinned = note.isPinned != 0L,
                            color = note.color,
                            backgroundPattern = note.backgroundPattern,
                            createdAt = note.dateCreated.toIsoString(),
                            clientUpdatedAt = note.dateModified.toIsoString(),
                            deletedAt = null,
                            lastModifiedByDeviceId = deviceId,
                        ),
                    )
                    // Records the remote identity before media sync. If an upload fails, the
                    // retried operation then reuses this remote id instead of creating a second
                    // remote note.
                    attachPendingNoteRemoteIdentity(localNoteId, remoteRecord)
                    // Image and voice uploads are keyed by the remote note id, so they must follow
                    // the save.
                    syncMissingNoteImages(localNoteId, note, remoteRecord.id, userId, deviceId)
                    syncMissingNoteVoiceBlocks(localNoteId, note, remoteRecord.id, userId, deviceId)
                    // Marks the note synced only after all media succeeded. lastLocalChangeAt
                    // takes the server's clientUpdatedAt.
                    stampNoteSynced(localNoteId, remoteRecord)
                    // The operation leaves the queue only on success.
                    localSyncStateRepository.removePendingOperation(operation.id)
                }
                    .onFailure { error ->
                        logOperationFailure(operation, error)
                        // The operation stays queued with a failed attempt recorded, so the next
                        // pass retries it.
                        localSyncStateRepository.markOperationAttemptFailed(
                            operation.id,
                            nowMillis(),
                            error.message,
                        )
                    }
            }
            "delete" -> {
                // A note without a remote id never reached the server, so there is nothing to
                // delete there and the operation is dropped.
                val remoteId = syncState?.remoteId ?: run {
                    localSyncStateRepository.removePendingOperation(operation.id)
                    return
                }
                runCatching {
                    // deletedAt is the push time, while clientUpdatedAt prefers the locally stored
                    // deletion time. For example, a note deleted offline at T1 and pushed at T2
                    // sends deletedAt=T2 and clientUpdatedAt=T1.
                    val deletedAt = nowMillis().toIsoString()
                    val clientUpdatedAt = (syncState.deletedAt ?: nowMillis()).toIsoString()
                    // Media rows and objects are removed before the note row. A failure there
                    // leaves the note delete queued for retry.
                    deleteRemoteNoteImages(remoteId, userId, deletedAt, clientUpdatedAt, deviceId)
                    deleteRemoteNoteAudioBlocks(remoteId, userId, deletedAt, clientUpdatedAt, deviceId)
                    val remoteRecord = deleteRemoteNote(
                        remoteId = remoteId,
                        userId = userId,
                        deletedAt = deletedAt,
                        clientUpdatedAt = clientUpdatedAt,
                        deviceId = deviceId,
                    )
                    // Keeps a "deleted" tombstone with the server's deletedAt, so the remote id
                    // stays linked to the local id.
                    stampNoteDeleted(localNoteId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }
                    .onFailure { error ->
                        logOperationFailure(operation, error)
                        localSyncStateRepository.markOperationAttemptFailed(
                            operation.id,
                            nowMillis(),
                            error.message,
                        )
                    }
            }
            // Unknown operation types are dropped from the queue.
            else -> localSyncStateRepository.removePendingOperation(operation.id)
        }
    }

    // Pushes one queued group operation (upsert or delete) to the remote side. Operations whose
    // group can no longer be resolved are dropped; failures are logged and recorded on the operation.
    private suspend fun processGroupOperation(
        operation: PendingSyncOperation,
        userId: String,
        deviceId: String,
    ) {
        // The entity key carries the local group id after the first ':'.
        val localGroupId = operation.entityKey.substringAfter(':').toLongOrNull()
            ?: run {
                // A key whose tail is not a number cannot name a local group and is dropped.
                localSyncStateRepository.removePendingOperation(operation.id)
                return
            }
        // Null for a group never pushed or pulled.
        val syncState = queries.getGroupSyncState(localGroupId).executeAsOneOrNull()

        when (operation.operationType) {
            "upsert" -> {
                // The group no longer exists locally, so the upsert is dropped.
                val group = queries.getGroupById(localGroupId).executeAsOneOrNull()
                    ?: run {
                        localSyncStateRepository.removePendingOperation(operation.id)
                        return
                    }
                runCatching {
                    // Reuses the stored remote id, or creates a fresh UUID on the first push.
                    val remoteId = syncState?.remoteId ?: randomUuid()
                    // Positional arguments: id, owner, name, color, icon, createdAt sent as the
                    // push time, clientUpdatedAt as the last local change (or now when there is no
                    // sync state), no deletion, and this device.
                    val remoteRecord = saveRemoteGroup(
                        syncState?.remoteId,
                        RemoteGroupMutation(
                            remoteId,
                            userId,
                            group.name,
                            group.color,
                            group.iconName,
                            nowMillis().toIsoString(),
                            (syncState?.lastLocalChangeAt ?: nowMillis()).toIsoString(),
                            null,
                            deviceId,
                        ),
                    )
                    // Stamps synced with the server's record and then removes the operation; both
                    // are skipped if the RPC threw.
                    stampGroupSynced(localGroupId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }.onFailure { error ->
                    logOperationFailure(operation, error)
                    // Kept in the queue with a failed attempt, to be retried next pass.
                    localSyncStateRepository.markOperationAttemptFailed(
                        operation.id,
                        nowMillis(),
                        error.message,
                    )
                }
            }
            "delete" -> {
                // A group never pushed has nothing to delete remotely, so the operation is
                // dropped.
                val remoteId = syncState?.remoteId
                    ?: run {
                        localSyncStateRepository.removePendingOperation(operation.id)
                        return
                    }
                runCatching {
                    // deletedAt is the push time; clientUpdatedAt is the stored local deletion
                    // time when present, otherwise now.
                    val remoteRecord = deleteRemoteGroup(
                        remoteId,
                        userId,
                        nowMillis().toIsoString(),
                        (syncState.deletedAt ?: nowMillis()).toIsoString(),
                        deviceId,
                    )
                    // Leaves a "deleted" tombstone linking the local and remote ids.
                    stampGroupDeleted(localGroupId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }.onFailure { error ->
                    logOperationFailure(operation, error)
                    localSyncStateRepository.markOperationAttemptFailed(
                        operation.id,
                        nowMillis(),
                        error.message,
                    )
                }
            }
            else -> localSyncStateRepository.removePendingOperation(operation.id)
        }
    }

    /**
     * Handles one pending membership operation keyed as "<prefix>:<noteId>:<groupId>".
     * Malformed keys and unknown operation types are dropped from the queue; memberships whose
     * note or group has no remote id yet are left pending. Failures are logged and recorded
     * as a failed attempt.
     */
    private suspend fun processMembershipOperation(
        operation: PendingSyncOperation,
        userId: String,
        deviceId: String
    ) {
        // For example, "membership:7:3" splits into three parts, giving local note 7 and group 3.
        // Keys with fewer or more ':' separators are dropped.
        val parts = operation.entityKey.split(':')
        if (parts.size != 3) {
            localSyncStateRepository.removePendingOperation(operation.id)
            return
        }
        val noteId = parts[1].toLongOrNull()
        val groupId = parts[2].toLongOrNull()
        // Either side not being a number makes the key unusable, so the operation is dropped.
        if (noteId == null || groupId == null) {
            localSyncStateRepository.removePendingOperation(operation.id)
            return
        }
        // Memberships are sent with remote ids, so both ends must already be linked through their
        // sync states.
        val noteSyncState = queries.getNoteSyncState(noteId).executeAsOneOrNull()
        val groupSyncState = queries.getGroupSyncState(groupId).executeAsOneOrNull()
        val membershipSyncState = queries.getGroupMembershipSyncState(noteId, groupId).executeAsOneOrNull()
        val noteRemoteId = noteSyncState?.remoteId
        val groupRemoteId = groupSyncState?.remoteId
        // This return records no failed attempt, so the operation is simply retried on every pass
        // until both remote ids exist. The priority order usually lets a note or group pushed
        // earlier in the same pass satisfy this.
        if (noteRemoteId == null || groupRemoteId == null) {
            debugLog(
                "Skipping membership sync for key=${operation.entityKey}: noteRemoteId=$noteRemoteId, groupRemoteId=$groupRemoteId"
            )
            return
        }
        when (operation.operationType) {
            "upsert" -> {
                runCatching {
                    // Reuses the stored remote membership id, or creates a fresh UUID on the first
                    // push.
                    val remoteId = membershipSyncState?.remoteId ?: randomUuid()
                    // The mutation carries the remote note and group ids, not the local ones.
                    val remoteRecord = saveRemoteMembership(
                        membershipSyncState?.remoteId,
                        RemoteMembershipMutation(
                            remoteId,
                            userId,
                            noteRemoteId,
                            groupRemoteId,
                            (membershipSyncState?.lastLocalChangeAt ?: nowMillis()).toIsoString(),
                            null,
                            deviceId
                        )
                    )
                    // Stamped under the local note and group ids, which key the membership sync
                    // state.
                    stampMembershipSynced(noteId, groupId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }.onFailure { error ->
                    logOperationFailure(operation, error)
                    // Kept in the queue with a failed attempt, to be retried next pass.
                    localSyncStateRepository.markOperationAttemptFailed(operation.id, nowMillis(), error.message)
                }
            }
            "delete" -> {
                val remoteId = membershipSyncState?.remoteId
                if (remoteId == null) {
                    // Never reached the remote side, so there is nothing to delete there.
                    localSyncStateRepository.removePendingOperation(operation.id)
                    return
                }
                runCatching {
                    // deletedAt is the push time; clientUpdatedAt is the stored local deletion
                    // time or now.
                    val remoteRecord = deleteRemoteMembership(
                        remoteId,
                        userId,
                        nowMillis().toIsoString(),
                        (membershipSyncState?.deletedAt ?: nowMillis()).toIsoString(),
                        deviceId
                    )
                    // Keeps a "deleted" tombstone for this note/group pair.
                    stampMembershipDeleted(noteId, groupId, remoteRecord)
                    localSyncStateRepository.removePendingOperation(operation.id)
                }.onFailure { error ->
                    logOperationFailure(operation, error)
                    localSyncStateRepository.markOperationAttemptFailed(operation.id, nowMillis(), error.message)
                }
            }
            else -> localSyncStateRepository.removePendingOperation(operation.id)
        }
    }

    // The pull of remote changes from the server: fetches events since the stored cursor, loads
    // the records they refer to, applies them locally and then advances the cursor.
    private suspend fun pullRemoteChanges(userId: String) {
        // One client serves every page of this pull.
        val client = supabaseClientProvider.requireClient()
        // The cursor is the id of the last applied sync event, stored as text. When it is missing
        // or unparsable, the pull starts at 0 and reads every event.
        var cursor = localSyncStateRepository.getCursor(SYNC_EVENT_CURSOR_KEY)?.toLongOrNull() ?: 0L

        // Reads events in pages of SYNC_EVENT_BATCH_SIZE (200) in ascending id order. For example,
        // 450 new events are read as pages of 200, 200 and 50, and the loop ends after the short
        // page.
        while (true) {
            val events = client.from("sync_events")
                .select(Columns.ALL) {
                    filter { gt("id", cursor) }
                    order("id", Order.ASCENDING)
                    limit(SYNC_EVENT_BATCH_SIZE)
                }
                .decodeList<RemoteSyncEvent>()
            // With no events after the cursor, the stored cursor is left as it is.
            if (events.isEmpty()) return

            // Record ids are grouped by table and deduplicated, so each record is fetched once per
            // page even when several events point to it.
            val noteIds = events.filter { it.tableName == "remote_notes" }.map { it.recordId }.distinct()
            val groupIds = events.filter { it.tableName == "remote_note_groups" }.map { it.recordId }.distinct()
            val membershipIds =
                events.filter { it.tableName == "remote_note_group_memberships" }.map { it.recordId }.distinct()
            val imageIds = events.filter { it.tableName == "remote_note_images" }.map { it.recordId }.distinct()
            val audioIds = events.filter { it.tableName == "remote_note_audio" }.map { it.recordId }.distinct()

            // Memberships, images and audio are fetched first because their parent note and group
            // ids widen the note and group fetches below.
            val remoteMemberships = fetchRemoteMemberships(membershipIds).associateBy { it.id }
            val remoteImages = fetchRemoteNoteImages(imageIds).associateBy { it.id }
            val remoteAudio = fetchRemoteNoteAudioRecords(audioIds).associateBy { it.id }
            // Every note this page needs: directly changed notes plus the parents of changed
            // images, audio and memberships. For example, an image event for note A and a note
            // event for A lead to a single fetch of A.
            val allNoteIds =
                (noteIds + remoteImages.values.map { it.remoteNoteId } +
                    remoteAudio.values.map { it.remoteNoteId } +
                    remoteMemberships.values.map { it.noteId }).distinct()
            val allGroupIds = (groupIds + remoteMemberships.values.map { it.groupId }).distinct()
            // Records missing on the server are absent from these maps. Their events are skipped
            // below but still advance the cursor.
            val remoteNotes = fetchRemoteNotes(allNoteIds).associateBy { it.id }
            val remoteGroups = fetchRemoteGroups(allGroupIds).associateBy { it.id }
            // All image rows of the page's notes, grouped by note id and handed to hydration, so
            // notes found here need no separate image query.
            val remoteNoteImagesByNoteId =
                if (allNoteIds.isEmpty()) {
                    emptyMap()
                } else {
                    client.from("remote_note_images")
                        .select(Columns.ALL) {
                            filter { isIn("remote_note_id", allNoteIds) }
                        }
                        .decodeList<RemoteNoteImageRecord>()
                        .groupBy { it.remoteNoteId }
                }

            // Events are applied one at a time in id order. An exception ends the pass before the
            // cursor is saved, so the whole page is read again on the next pass.
            events.forEach { event ->
                when (event.tableName) {
                    "remote_notes" ->
                        remoteNotes[event.recordId]?.let {
                            // Passes the note's image rows from this page; a note with no rows
                            // here falls back to its own image fetch during hydration.
                            applyRemoteNote(it, remoteNoteImagesByNoteId[it.id])
                        }
                    "remote_note_groups" ->
                        remoteGroups[event.recordId]?.let { applyRemoteGroup(it) }
                    "remote_note_images" ->
                        remoteImages[event.recordId]?.let {
                            // Re-applies the parent note so that its image blocks are hydrated
                            // again.
                            applyRemoteNoteImage(it, remoteNotes, remoteNoteImagesByNoteId)
                        }
                    "remote_note_audio" ->
                        remoteAudio[event.recordId]?.let { audio ->
                            val note = remoteNotes[audio.remoteNoteId] ?: fetchRemoteNote(audio.remoteNoteId)
                            if (note != null) {
                                // An audio change is applied by re-applying its parent note, which
                                // rehydrates its voice blocks. No image rows are passed here, so
                                // images are looked up per note.
                                applyRemoteNote(note)
                            }
                        }
                    "remote_note_group_memberships" ->
                        remoteMemberships[event.recordId]?.let {
                            // Passes the page's notes, groups and image rows so the membership can
                            // import missing ends without refetching them.
                            applyRemoteMembership(it, remoteNotes, remoteGroups, remoteNoteImagesByNoteId)
                        }
                }
                // The cursor moves past every event, including unknown tables and records that
                // were not found.
                cursor = event.id
            }
            // Saved once per page, after all of its events were applied.
            localSyncStateRepository.upsertCursor(
                SYNC_EVENT_CURSOR_KEY,
                cursor.toString(),
                nowMillis()
            )

            // A full page may mean more events remain, so another page is read. A short page ends
            // the pull.
            if (events.size < SYNC_EVENT_BATCH_SIZE) return
        }
    }

    /**
     * Returns null when no row has this id.
     */
    private suspend fun fetchRemoteNote(remoteId: String): RemoteNoteRecord? {
        return supabaseClientProvider.requireClient()
            .from("remote_notes")
            .select(Columns.ALL) {
                filter { eq("id", remoteId) }
            }
            .decodeSingleOrNull<RemoteNoteRecord>()
    }

    /**
     * An empty list returns without any network call.
     */
    private suspend fun fetchRemoteNotes(remoteIds: List<String>): List<RemoteNoteRecord> {
        if (remoteIds.isEmpty()) {
            return emptyList()
        }

        return supabaseClientProvider.requireClient()
            .from("remote_notes")
            .select(Columns.ALL) {
                filter { isIn("id", remoteIds) }
            }
            .decodeList<RemoteNoteRecord>()
    }

    /**
     * Returns null when no group row has this id.
     */
    private suspend fun fetchRemoteGroup(remoteId: String): RemoteGroupRecord? {
        return supabaseClientProvider.requireClient()
            .from("remote_note_groups")
            .select(Columns.ALL) {
                filter { eq("id", remoteId) }
            }
            .decodeSingleOrNull<RemoteGroupRecord>()
    }

    /**
     * An empty list returns without any network call.
     */
    private suspend fun fetchRemoteGroups(remoteIds: List<String>): List<RemoteGroupRecord> {
        if (remoteIds.isEmpty()) {
            return emptyList()
        }

        return supabaseClientProvider.requireClient()
            .from("remote_note_groups")
            .select(Columns.ALL) {
                filter { isIn("id", remoteIds) }
            }
            .decodeList<RemoteGroupRecord>()
    }

    /**
     * An empty list returns without any network call.
     */
    private suspend fun fetchRemoteMemberships(remoteIds: List<String>): List<RemoteMembershipRecord> {
        if (remoteIds.isEmpty()) {
            return emptyList()
        }
        return supabaseClientProvider.requireClient()
            .from("remote_note_group_memberships")
            .select(Columns.ALL) {
                filter {
                    isIn("id", remoteIds)
                }
            }
            .decodeList<RemoteMembershipRecord>()
    }

    /**
     * Returns image metadata rows by their own ids; an empty list returns without any network
     * call.
     */
    private suspend fun fetchRemoteNoteImages(remoteIds: List<String>): List<RemoteNoteImageRecord> {
        if (remoteIds.isEmpty()) {
            return emptyList()
        }
        return supabaseClientProvider.requireClient()
            .from("remote_note_images")
            .select(Columns.ALL) {
                filter {
                    isIn("id", remoteIds)
                }
            }
            .decodeList<RemoteNoteImageRecord>()
    }

    /**
     * Returns audio metadata rows by their own ids; an empty list returns without any network
     * call.
     */
    private suspend fun fetchRemoteNoteAudioRecords(remoteIds: List<String>): List<RemoteNoteAudioRecord> {
        if (remoteIds.isEmpty()) {
            return emptyList()
        }
        return supabaseClientProvider.requireClient()
            .from("remote_note_audio")
            .select(Columns.ALL) {
                filter {
                    isIn("id", remoteIds)
                }
            }
            .decodeList<RemoteNoteAudioRecord>()
    }

    /**
     * The RPC returns the stored record. Its id, owner, version and clientUpdatedAt feed the local
     * sync state afterwards.
     */
    private suspend fun saveRemoteNote(remoteId: String?, mutation: RemoteNoteMutation): RemoteNoteRecord {
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc("save_remote_note", mutation.toSaveRemoteNoteRpcRequest())
            .decodeAs()
    }

    /**
     * The RPC returns the stored group record, which the caller stamps locally.
     */
    private suspend fun saveRemoteGroup(remoteId: String?, mutation: RemoteGroupMutation): RemoteGroupRecord {
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc("save_remote_note_group", mutation.toSaveRemoteGroupRpcRequest())
            .decodeAs()
    }

    /**
     * The RPC returns the stored membership record, which the caller stamps locally.
     */
    private suspend fun saveRemoteMembership(
        remoteId: String?,
        mutation: RemoteMembershipMutation,
    ): RemoteMembershipRecord {
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc("save_remote_note_group_membership", mutation.toSaveRemoteMembershipRpcRequest())
            .decodeAs()
    }

    /**
     * The RPC returns the note record after deletion, carrying the deletedAt used for the local
     * tombstone.
     */
    private suspend fun deleteRemoteNote(
        remoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String,
    ): RemoteNoteRecord {
        return supabaseClientProvider.requireClient()
            .postgrest
            .rpc(
                "delete_remote_note",
                RemoteDeleteRpcRequest(
                    remoteId,
                    userId,
                    deletedAt,
                    clientUpdatedAt,
                    deviceId,
                ),
            )
            .decodeAs()
    }

    /**
     * Same request shape as the note delete; the RPC returns the deleted group record.
     */
    private suspend fun deleteRemoteGroup(
        remoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String
    ): RemoteGroupRecord {
        return supabaseClientProvider.requireClient().postgrest.rpc(
            function = "delete_remote_note_group",
            parameters = RemoteDeleteRpcRequest(
                id = remoteId,
                userId = userId,
                deletedAt = deletedAt,
                clientUpdatedAt = clientUpdatedAt,
                lastModifiedByDeviceId = deviceId,
            )
        ).decodeAs<RemoteGroupRecord>()
    }

    /**
     * Same request shape as the note delete; the RPC returns the deleted membership record.
     */
    private suspend fun deleteRemoteMembership(
        remoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String
    ): RemoteMembershipRecord {
        return supabaseClientProvider.requireClient().postgrest.rpc(
            function = "delete_remote_note_group_membership",
            parameters = RemoteDeleteRpcRequest(
                id = remoteId,
                userId = userId,
                deletedAt = deletedAt,
                clientUpdatedAt = clientUpdatedAt,
                lastModifiedByDeviceId = deviceId,
            )
        ).decodeAs<RemoteMembershipRecord>()
    }

    /**
     * Applies one remote note locally. A newer unsynced local edit wins, and the remote one is
     * skipped. Otherwise the note is inserted, updated or deleted, its sync state is stamped and
     * its queued local operations are cleared.
     */
    private suspend fun applyRemoteNote(
        remoteNote: RemoteNoteRecord,
        remoteNoteImages: List<RemoteNoteImageRecord>? = null
    ) {
        // Content and preview image are rewritten so that image and voice blocks point at
        // resolvable remote URIs.
        val remoteNoteWithImage = hydrateRemoteNote(remoteNote, remoteNoteImages)
        // Looked up by remote id; null means this device has never linked the note.
        val syncState = queries.getNoteSyncStateByRemoteId(remoteNote.id).executeAsOneOrNull()
        val remoteClientUpdatedAt = remoteNote.clientUpdatedAt.toEpochMillis()
        // A newer local edit wins over the incoming remote change.
        if (syncState != null && hasNewerLocalChange(syncState, remoteClientUpdatedAt)) {
            // Skipped entirely; the local edit is left for the push to send.
            return
        }
        // A note unknown locally is inserted first, even when the remote record is a deletion; in
        // that case the row is removed again just below.
        val localId = syncState?.localNoteId ?: insertLocalNote(remoteNoteWithImage)

        // The local row is removed, but a "deleted" sync state stays behind, and any queued local
        // operations for the note are discarded.
        if (remoteNote.deletedAt != null) {
            queries.deleteNote(localId)
            stampNoteDeleted(localId, remoteNote)
            clearEntityPendingOperations("note", noteEntityKey(localId))
            return
        }

        // The row can be missing while its sync state exists, for example after a local delete; it
        // is re-created under the same local id.
        if (queries.getNoteById(localId).executeAsOneOrNull() == null) {
            queries.insertNoteWithId(
                id = localId,
                title = remoteNoteWithImage.title,
                content = remoteNoteWithImage.content,
                dateCreated = remoteNote.createdAt.toEpochMillis(),
                dateModified = remoteClientUpdatedAt,
                imageUri = remoteNoteWithImage.imagePath,
                isFavorite = remoteNote.isFavorite.toLongFlag(),
                isArchived = remoteNote.isArchived.toLongFlag(),
                isPinned = remoteNote.isPinned.toLongFlag(),
                color = remoteNote.color,
                backgroundPattern = remoteNote.backgroundPattern,
            )
        } else {
            // Overwrites the local fields with the remote ones, using the remote clientUpdatedAt
            // as dateModified.
            queries.updateNote(
                title = remoteNoteWithImage.title,
                content = remoteNoteWithImage.content,
                dateModified = remoteClientUpdatedAt,
                imageUri = remoteNoteWithImage.imagePath,
                isFavorite = remoteNote.isFavorite.toLongFlag(),
                isArchived = remoteNote.isArchived.toLongFlag(),
                isPinned = remoteNote.isPinned.toLongFlag(),
                color = remoteNote.color,
                backgroundPattern = remoteNote.backgroundPattern,
                id = localId,
            )
        }
        // Stamps synced with the remote clientUpdatedAt and discards queued local operations for
        // the note, since the remote state has just been applied.
        stampNoteSynced(localId, remoteNote)
        clearEntityPendingOperations("note", noteEntityKey(localId))
    }

    /**
     * An image change is applied by re-applying its parent note together with the page's image
     * rows for that note.
     */
    private suspend fun applyRemoteNoteImage(
        remoteNoteImage: RemoteNoteImageRecord,
        remoteNotes: Map<String, RemoteNoteRecord>,
        remoteNoteImagesByNoteId: Map<String, List<RemoteNoteImageRecord>>
    ) {
        // The parent note is fetched when it was not part of the current batch.
        val remoteNote = remoteNotes[remoteNoteImage.remoteNoteId]
            ?: fetchRemoteNote(remoteNoteImage.remoteNoteId)
        // If the parent note no longer exists remotely, the image event is ignored.
        remoteNote?.let {
            applyRemoteNote(
                remoteNote = it,
                remoteNoteImages = remoteNoteImagesByNoteId[it.id]
            )
        }
    }

    /**
     * Scans active and archived local notes and rewrites leftover local image paths in this user's
     * synced notes to remote references. It keeps dateModified and all other fields as they were.
     */
    private suspend fun refreshLocalSyncedNoteImageReferences(userId: String) {
        val localNotes = queries.getAllNotes().executeAsList() + queries.getArchivedNotes().executeAsList()

        localNotes.forEach { note ->
            val syncState = queries.getNoteSyncState(note.id).executeAsOneOrNull() ?: return@forEach
            val remoteNoteId = syncState.remoteId ?: return@forEach
            // Notes owned by another user are skipped; a null owner is treated as belonging to
            // this user.
            if (syncState.ownerUserId != null && syncState.ownerUserId != userId) return@forEach

            // Only notes that still point at local images need their references hydrated.
            val hasLocalImageReferences =
                parseNoteBlocks(note.content).filterIsInstance<ImageBlock>().any { block ->
                    block.localUri.trim().isNotEmpty() &&
                        !block.localUri.trim().startsWith("supabase-note-image:")
                } || (
                    !note.imageUri.isNullOrEmpty() &&
                        !note.imageUri.startsWith("supabase-note-image:")
                    )
            // Nothing to do when every image already has a remote reference.
            if (!hasLocalImageReferences) return@forEach

            // The note's own image blocks are matched against the remote image rows fetched for
            // its remote id.
            val hydratedNote = hydrateLocalNoteImageReferences(note, remoteNoteId)
            // When no block could be resolved, for example because no remote row exists yet,
            // nothing is written.
            if (hydratedNote.content == note.content && hydratedNote.imageUri == note.imageUri) {
                return@forEach
            }

            // Only content and imageUri change; dateModified and the flags are written back
            // unchanged.
            queries.updateNote(
                title = note.title,
                content = hydratedNote.content,
                dateModified = note.dateModified,
                imageUri = hydratedNote.imageUri,
                isFavorite = note.isFavorite,
                isArchived = note.isArchived,
                isPinned = note.isPinned,
                color = note.color,
                backgroundPattern = note.backgroundPattern,
                id = note.id
            )
        }
    }

    /**
     * Same scan as the image refresh, for voice blocks, with the same ownership rule and the same
     * no-write case when nothing resolves.
     */
    private suspend fun refreshLocalSyncedNoteAudioReferences(userId: String) {
        val localNotes = queries.getAllNotes().executeAsList() + queries.getArchivedNotes().executeAsList()

        localNotes.forEach { note ->
            val syncState = queries.getNoteSyncState(note.id).executeAsOneOrNull() ?: return@forEach
            val remoteNoteId = syncState.remoteId ?: return@forEach
            if (syncState.ownerUserId != null && syncState.ownerUserId != userId) return@forEach

            // Only notes that still point at local audio files need their references hydrated.
            val hasLocalAudioReferences =
                parseNoteBlocks(note.content).filterIsInstance<VoiceBlock>().any { block ->
                    block.localFilePath.trim().isNotEmpty() &&
                        !block.localFilePath.trim().startsWith("supabase-note-audio:")
                }
            if (!hasLocalAudioReferences) return@forEach

            // Remote audio rows are fetched by remote note id and matched to voice blocks by block
            // id.
            val hydratedContent = hydrateNoteContentWithRemoteAudio(note.content, remoteNoteId)
            if (hydratedContent == note.content) return@forEach

            // Only content changes; dateModified and all other fields are written back unchanged.
            queries.updateNote(
                title = note.title,
                content = hydratedContent,
                dateModified = note.dateModified,
                imageUri = note.imageUri,
                isFavorite = note.isFavorite,
                isArchived = note.isArchived,
                isPinned = note.isPinned,
                color = note.color,
                backgroundPattern = note.backgroundPattern,
                id = note.id
            )
        }
    }

    /**
     * Applies one remote group using the same conflict rule as notes. An unknown remote group is
     * attached to a local group with the same name, if one exists, instead of creating another
     * group.
     */
    private suspend fun applyRemoteGroup(remoteGroup: RemoteGroupRecord) {
        val existingState = queries.getGroupSyncStateByRemoteId(remoteGroup.id).executeAsOneOrNull()
        val remoteChangedAt = remoteGroup.clientUpdatedAt.toEpochMillis()

        if (existingState != null && hasNewerLocalChange(existingState, remoteChangedAt)) {
            return
        }

        // The name match happens only when no sync state links this remote id yet.
        val localId = existingState?.localGroupId ?: insertOrAttachLocalGroup(remoteGroup)

        // Removes the local group, keeps a "deleted" tombstone and discards queued operations for
        // it.
        if (remoteGroup.deletedAt != null) {
            queries.deleteGroup(localId)
            stampGroupDeleted(localId, remoteGroup)
            clearEntityPendingOperations("group", groupEntityKey(localId))
            return
        }

        // The row is re-created under its old id when it was deleted locally. Otherwise its name,
        // color and icon are overwritten, which also applies to a group that was matched by name.
        val localGroup = queries.getGroupById(localId).executeAsOneOrNull()
        if (localGroup == null) {
            queries.insertGroupWithId(localId, remoteGroup.name, remoteGroup.color, remoteGroup.iconName)
        } else {
            queries.updateGroup(remoteGroup.name, remoteGroup.color, remoteGroup.iconName, localId)
        }

        // Stamps synced and discards queued local operations for the group.
        stampGroupSynced(localId, remoteGroup)
        clearEntityPendingOperations("group", groupEntityKey(localId))
    }

    /**
     * Resolves both ends of the membership to local ids, importing the note or group through the
     * normal apply path when needed. If either end cannot be found remotely, the membership is
     * skipped.
     */
    private suspend fun applyRemoteMembership(
        remoteMembership: RemoteMembershipRecord,
        remoteNotes: Map<String, RemoteNoteRecord>,
        remoteGroups: Map<String, RemoteGroupRecord>,
        remoteNoteImagesByNoteId: Map<String, List<RemoteNoteImageRecord>>,
    ) {
        val localNoteId = ensureLocalNoteForRemote(
            remoteId = remoteMembership.noteId,
            remoteNotes = remoteNotes,
            remoteNoteImagesByNoteId = remoteNoteImagesByNoteId,
        ) ?: return
        val localGroupId = ensureLocalGroupForRemote(
            remoteId = remoteMembership.groupId,
            remoteGroups = remoteGroups,
        ) ?: return
        // Keyed by local ids; null when this pair was never synced.
        val existing = queries.getGroupMembershipSyncState(localNoteId, localGroupId).executeAsOneOrNull()
        // Same comparison as hasNewerLocalChange: a tie or a synced status lets the remote record
        // win.
        val remoteChangedAt = remoteMembership.clientUpdatedAt.toEpochMillis()

        // A newer local change that is not yet synced wins over the remote record.
        if (existing != null && existing.lastLocalChangeAt > remoteChangedAt && existing.syncStatus != "synced") {
            return
        }

        if (remoteMembership.deletedAt != null) {
            // The membership row is removed, but its sync state stays as a "deleted" tombstone
            // carrying deletedAt.
            queries.removeGroupFromNote(localNoteId, localGroupId)
            stampMembershipDeleted(localNoteId, localGroupId, remoteMembership)
        } else {
            // Links the pair locally, then stamps it synced.
            queries.addGroupToNote(localNoteId, localGroupId)
            stampMembershipSynced(localNoteId, localGroupId, remoteMembership)
        }
        // Clears queued operations keyed "membership:<note>:<group>", for example
        // "membership:7:3".
        clearEntityPendingOperations(
            entityType = "membership",
            entityKey = membershipEntityKey(localNoteId, localGroupId),
        )
    }

    /**
     * Returns the local id for a remote note, importing it through applyRemoteNote when it is not
     * yet linked. Null comes back when the note is neither in the page map nor on the server, or
     * when applying it left no linked sync state.
     */
    private suspend fun ensureLocalNoteForRemote(
        remoteId: String,
        remoteNotes: Map<String, RemoteNoteRecord>,
        remoteNoteImagesByNoteId: Map<String, List<RemoteNoteImageRecord>>,
    ): Long? {
        // Fast path when the note is already linked locally.
        queries.getNoteSyncStateByRemoteId(remoteId).executeAsOneOrNull()?.localNoteId?.let { return it }

        // The page map is used first; otherwise a single fetch is made.
        val remoteNote = remoteNotes[remoteId] ?: fetchRemoteNote(remoteId) ?: return null
        applyRemoteNote(
            remoteNote = remoteNote,
            remoteNoteImages = remoteNoteImagesByNoteId[remoteNote.id],
        )
        // Read back from the sync state that applyRemoteNote stamped.
        return queries.getNoteSyncStateByRemoteId(remoteId).executeAsOneOrNull()?.localNoteId
    }

    /**
     * Group counterpart of ensureLocalNoteForRemote, importing through applyRemoteGroup, which may
     * attach to a same-named local group.
     */
    private suspend fun ensureLocalGroupForRemote(
        remoteId: String,
        remoteGroups: Map<String, RemoteGroupRecord>,
    ): Long? {
        queries.getGroupSyncStateByRemoteId(remoteId).executeAsOneOrNull()?.localGroupId?.let { return it }

        val remoteGroup = remoteGroups[remoteId] ?: fetchRemoteGroup(remoteId) ?: return null
        applyRemoteGroup(remoteGroup)
        return queries.getGroupSyncStateByRemoteId(remoteId).executeAsOneOrNull()?.localGroupId
    }

    /**
     * True only when the local change is later than the remote clientUpdatedAt and is not yet
     * synced. For example, a local change at 1000 against a remote change at 900 with status
     * pending gives true, and the remote is skipped. With status synced, or with a remote change
     * at 1000, it gives false and the remote is applied, so ties go to the remote side.
     */
    private fun hasNewerLocalChange(state: NoteSyncState, remoteChangedAt: Long): Boolean {
        return state.lastLocalChangeAt > remoteChangedAt && state.syncStatus != "synced"
    }

    /**
     * Same rule for groups.
     */
    private fun hasNewerLocalChange(state: GroupSyncState, remoteChangedAt: Long): Boolean {
        return state.lastLocalChangeAt > remoteChangedAt && state.syncStatus != "synced"
    }

    /**
     * Records the remote id, owner and version right after the save while keeping the existing
     * lastSyncedAt, lastLocalChangeAt and status. The status is set to "pending" only when no
     * state existed, so the note is not shown as synced before its media is done.
     */
    private fun attachPendingNoteRemoteIdentity(
        localNoteId: Long,
        remoteNote: RemoteNoteRecord,
    ) {
        val existing = queries.getNoteSyncState(localNoteId).executeAsOneOrNull()
        queries.upsertNoteSyncState(
            localNoteId = localNoteId,
            remoteId = remoteNote.id,
            ownerUserId = remoteNote.userId,
            lastSyncedVersion = remoteNote.version,
            lastSyncedAt = existing?.lastSyncedAt,
            lastLocalChangeAt = existing?.lastLocalChangeAt ?: remoteNote.clientUpdatedAt.toEpochMillis(),
            syncStatus = existing?.syncStatus ?: "pending",
            deletedAt = null,
        )
    }

    /**
     * Marks a note synced. lastLocalChangeAt becomes the server's clientUpdatedAt, and deletedAt
     * is cleared.
     */
    private fun stampNoteSynced(
        localNoteId: Long,
        remoteNote: RemoteNoteRecord,
    ) {
        queries.upsertNoteSyncState(
            localNoteId = localNoteId,
            remoteId = remoteNote.id,
            ownerUserId = remoteNote.userId,
            lastSyncedVersion = remoteNote.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteNote.clientUpdatedAt.toEpochMillis(),
            syncStatus = "synced",
            deletedAt = null,
        )
    }

    /**
     * The note's deletion time is recorded as deletedAt. For a record without deletedAt it
     * is null.
     */
    private fun stampNoteDeleted(
        localNoteId: Long,
        remoteNote: RemoteNoteRecord,
    ) {
        // Status "deleted" keeps the tombstone, so the remote id stays linked after the local row
        // is gone.
        queries.upsertNoteSyncState(
            localNoteId = localNoteId,
            remoteId = remoteNote.id,
            ownerUserId = remoteNote.userId,
            lastSyncedVersion = remoteNote.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteNote.clientUpdatedAt.toEpochMillis(),
            syncStatus = "deleted",
            deletedAt = remoteNote.deletedAt?.toEpochMillis(),
        )
    }

    /**
     * Marks a group synced, using the server's clientUpdatedAt as lastLocalChangeAt and clearing
     * deletedAt.
     */
    private fun stampGroupSynced(
        localGroupId: Long,
        remoteGroup: RemoteGroupRecord,
    ) {
        queries.upsertGroupSyncState(
            localGroupId = localGroupId,
            remoteId = remoteGroup.id,
            ownerUserId = remoteGroup.userId,
            lastSyncedVersion = remoteGroup.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteGroup.clientUpdatedAt.toEpochMillis(),
            syncStatus = "synced",
            deletedAt = null,
        )
    }

    /**
     * Keeps a "deleted" tombstone with the server's deletedAt, or null when the record has none.
     */
    private fun stampGroupDeleted(
        localGroupId: Long,
        remoteGroup: RemoteGroupRecord,
    ) {
        queries.upsertGroupSyncState(
            localGroupId = localGroupId,
            remoteId = remoteGroup.id,
            ownerUserId = remoteGroup.userId,
            lastSyncedVersion = remoteGroup.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteGroup.clientUpdatedAt.toEpochMillis(),
            syncStatus = "deleted",
            deletedAt = remoteGroup.deletedAt?.toEpochMillis(),
        )
    }

    /**
     * Marks a note/group pair synced, keyed by local ids, with the server's clientUpdatedAt as
     * lastLocalChangeAt.
     */
    private fun stampMembershipSynced(
        localNoteId: Long,
        localGroupId: Long,
        remoteMembership: RemoteMembershipRecord,
    ) {
        queries.upsertGroupMembershipSyncState(
            noteId = localNoteId,
            groupId = localGroupId,
            remoteId = remoteMembership.id,
            ownerUserId = remoteMembership.userId,
            lastSyncedVersion = remoteMembership.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteMembership.clientUpdatedAt.toEpochMillis(),
            syncStatus = "synced",
            deletedAt = null,
        )
    }

    /**
     * Keeps a "deleted" tombstone for the pair with the server's deletedAt, or null when the
     * record has none.
     */
    private fun stampMembershipDeleted(
        localNoteId: Long,
        localGroupId: Long,
        remoteMembership: RemoteMembershipRecord,
    ) {
        queries.upsertGroupMembershipSyncState(
            noteId = localNoteId,
            groupId = localGroupId,
            remoteId = remoteMembership.id,
            ownerUserId = remoteMembership.userId,
            lastSyncedVersion = remoteMembership.version,
            lastSyncedAt = nowMillis(),
            lastLocalChangeAt = remoteMembership.clientUpdatedAt.toEpochMillis(),
            syncStatus = "deleted",
            deletedAt = remoteMembership.deletedAt?.toEpochMillis(),
        )
    }

    /**
     * Removes every queued operation for one entity, for example type "note" with key "note:42".
     * It is called after remote state for that entity has been applied.
     */
    private fun clearEntityPendingOperations(
        entityType: String,
        entityKey: String,
    ) {
        queries.deletePendingSyncOperationsForEntity(
            entityType = entityType,
            entityKey = entityKey,
        )
    }

    /**
     * Hydrates images first and then audio on the image-hydrated content. It returns a copy with
     * only content and imagePath changed.
     */
    private suspend fun hydrateRemoteNote(
        remoteNote: RemoteNoteRecord,
        remoteNoteImages: List<RemoteNoteImageRecord>?
    ): RemoteNoteRecord {
        val hydratedImages = hydrateNoteContentWithRemoteImages(
            content = remoteNote.content,
            remoteNoteId = remoteNote.id,
            fallbackImagePath = remoteNote.imagePath,
            remoteNoteImages = remoteNoteImages
        )
        val hydratedContent = hydrateNoteContentWithRemoteAudio(
            content = hydratedImages.content,
            remoteNoteId = remoteNote.id
        )
        return remoteNote.copy(
            content = hydratedContent,
            imagePath = hydratedImages.imageUri
        )
    }

    /**
     * Only images are hydrated here; the note is returned as a copy with content and imageUri
     * replaced.
     */
    private suspend fun hydrateLocalNoteImageReferences(note: Note, remoteNoteId: String): Note {
        val hydratedImages = hydrateNoteContentWithRemoteImages(
            content = note.content,
            remoteNoteId = remoteNoteId,
            fallbackImagePath = note.imageUri
        )
        return note.copy(
            content = hydratedImages.content,
            imageUri = hydratedImages.imageUri
        )
    }

    /**
     * Matches image blocks to remote image rows by block id, swapping in a resolvable URI and the
     * row's mime type when it has one. Blocks without a row or without a resolvable URI stay as
     * they are. With no image blocks or no rows, the input content and fallback path are returned
     * unchanged.
     */
    private suspend fun hydrateNoteContentWithRemoteImages(
        content: String,
        remoteNoteId: String,
        fallbackImagePath: String?,
        remoteNoteImages: List<RemoteNoteImageRecord>? = null
    ): HydratedNoteImages {
        val parsedBlocks = parseNoteBlocks(content)
        val imageBlocks = parsedBlocks.filterIsInstance<ImageBlock>()
        if (imageBlocks.isEmpty()) {
            return HydratedNoteImages(
                content = content,
                imageUri = fallbackImagePath
            )
        }

        // Uses rows given by the caller, otherwise makes one fetch for this note.
        val images = remoteNoteImages ?: noteImageRemoteDataSource.fetchRemoteNoteImages(remoteNoteId)
        // When several rows share a block id, associateBy keeps the last one.
        val imagesByBlockId = images.associateBy { it.blockId }
        if (imagesByBlockId.isEmpty()) {
            return HydratedNoteImages(
                content = content,
                imageUri = fallbackImagePath
            )
        }

        val hydratedBlocks = parsedBlocks.map { block ->
            if (block !is ImageBlock) {
                return@map block
            }

            val record = imagesByBlockId[block.id] ?: return@map block
            // A row whose URI cannot be resolved leaves its block unchanged.
            val resolved = noteImageRemoteDataSource.toResolvableImageUri(record) ?: return@map block
            block.copy(
                localUri = resolved,
                mimeType = record.mimeType ?: block.mimeType
            )
        }

        // The last image block's local uri becomes the note's preview image.
        val hydratedFallbackUri = hydratedBlocks
            .filterIsInstance<ImageBlock>()
            .lastOrNull()
            ?.localUri
            ?: fallbackImagePath

        // Content is re-encoded from the possibly updated blocks.
        return HydratedNoteImages(
            content = encodeNoteBlocks(hydratedBlocks),
            imageUri = hydratedFallbackUri
        )
    }

    /**
     * Matches voice blocks to remote audio rows by block id, swapping in a resolvable URI and the
     * row's duration when it has one. Unmatched blocks stay as they are, and no voice blocks or no
     * rows return the content unchanged.
     */
    private suspend fun hydrateNoteContentWithRemoteAudio(
        content: String,
        remoteNoteId: String,
        remoteNoteAudio: List<RemoteNoteAudioRecord>? = null
    ): String {
        val parsedBlocks = parseNoteBlocks(content)
        val voiceBlocks = parsedBlocks.filterIsInstance<VoiceBlock>()
        if (voiceBlocks.isEmpty()) {
            return content
        }

        // Uses rows given by the caller, otherwise makes one fetch for this note.
        val audioRecords = remoteNoteAudio ?: noteAudioRemoteDataSource.fetchRemoteNoteAudio(remoteNoteId)
        val audioByBlockId = audioRecords.associateBy { it.blockId }
        if (audioByBlockId.isEmpty()) {
            return content
        }

        val hydratedBlocks = parsedBlocks.map { block ->
            if (block !is VoiceBlock) {
                return@map block
            }

            val record = audioByBlockId[block.id] ?: return@map block
            // An unresolvable row leaves its block unchanged.
            val resolvedUri = noteAudioRemoteDataSource.toResolvableAudioUri(record)
                ?: return@map block

            block.copy(
                localFilePath = resolvedUri,
                durationMs = record.durationMs ?: block.durationMs
            )
        }

        return encodeNoteBlocks(hydratedBlocks)
    }

    /**
     * Runs the insert and lastInsertId together in one transaction and returns the new local id.
     */
    private fun insertLocalNote(remoteNote: RemoteNoteRecord): Long {
        return queries.transactionWithResult {
            insertLocalNoteInTransaction(remoteNote, this)
        }
    }

    /**
     * A local group with the same name is reused. The caller then overwrites its color and icon
     * with the remote values.
     */
    private fun insertOrAttachLocalGroup(remoteGroup: RemoteGroupRecord): Long {
        queries.getGroupByName(remoteGroup.name).executeAsOneOrNull()?.let { return it.id }

        return queries.transactionWithResult {
            insertOrAttachLocalGroupInTransaction(remoteGroup, this)
        }
    }

    /**
     * Uploads image blocks stored as "file:" URIs and writes their remote metadata rows. A stored
     * object is reused when this block's row already has the same content hash, or when any row
     * with that hash exists. Bytes are uploaded only when neither gives a storage path. An image
     * that cannot be prepared throws, which fails the note operation so it is retried.
     */
    private suspend fun syncMissingNoteImages(
        localNoteId: Long,
        note: Note,
        remoteNoteId: String,
        userId: String,
        deviceId: String,
    ) {
        val localBlocks = parseNoteBlocks(note.content).filterIsInstance<ImageBlock>()
        // A note without image blocks needs no remote image lookup.
        if (localBlocks.isEmpty()) return

        // One fetch of this note's existing image rows, keyed by block id.
        val remoteImagesByBlockId = noteImageRemoteDataSource.fetchRemoteNoteImages(remoteNoteId)
            .associateBy(RemoteNoteImageRecord::blockId)

        localBlocks.forEach { localBlock ->
            val existingRemoteImage = remoteImagesByBlockId[localBlock.id]
            val localUri = localBlock.localUri.trim()
            // Only images stored as local files can be uploaded.
            if (localUri.isBlank() || !localUri.startsWith("file:")) return@forEach

            val uploadPayload = prepareNoteImageUpload(
                localUri = localUri,
                mimeTypeHint = localBlock.mimeType,
                isDrawing = localBlock.isDrawing,
            ) ?: error("Unable to prepare note image upload for block ${localBlock.id}")

            // For example, an image already uploaded for another note with the same hash is found
            // by hash, and its storage path is reused without a second upload.
            val remoteImageRecord = if (
                existingRemoteImage != null &&
                existingRemoteImage.contentHash == uploadPayload.contentHash &&
                existingRemoteImage.storageObjectPath.isNotBlank()
            ) {
                existingRemoteImage
            } else {
                noteImageRemoteDataSource.fetchRemoteNoteImageByContentHash(uploadPayload.contentHash)
            }

            val needsUpload = remoteImageRecord == null || remoteImageRecord.storageObjectPath.isBlank()
            val storageObjectPath = if (needsUpload) {
                // markUploadFinished runs in finally, so the tracker is cleared even when the
                // upload throws.
                noteImageUploadTracker.markUploading(localNoteId, localBlock.id)
                try {
                    noteImageRemoteDataSource.uploadNoteImage(
                        userId = userId,
                        remoteNoteId = remoteNoteId,
                        blockId = localBlock.id,
                        fileExtension = uploadPayload.fileExtension,
                        bytes = uploadPayload.bytes,
                    )
                } finally {
                    noteImageUploadTracker.markUploadFinished(localNoteId, localBlock.id)
                }
            } else {
                remoteImageRecord.storageObjectPath
            }

            // Metadata is written when anything stored for this block differs. For example, the
            // same image at a new local path only needs its row updated, with no upload.
            val needsMetadataWrite = existingRemoteImage == null ||
                needsUpload ||
                existingRemoteImage.storageObjectPath != storageObjectPath ||
                existingRemoteImage.contentHash != uploadPayload.contentHash ||
                existingRemoteImage.localPath != localUri ||
                existingRemoteImage.mimeType != uploadPayload.mimeType

            if (!needsMetadataWrite) return@forEach

            // Keeps the existing row id when there is one, so the row is updated instead of
            // duplicated.
            noteImageRemoteDataSource.saveRemoteNoteImage(
                RemoteNoteImageMutation(
                    id = existingRemoteImage?.id ?: randomUuid(),
                    userId = userId,
                    remoteNoteId = remoteNoteId,
                    blockId = localBlock.id,
                    storageObjectPath = storageObjectPath,
                    localPath = localUri,
                    mimeType = uploadPayload.mimeType,
                    contentHash = uploadPayload.contentHash,
                    clientUpdatedAt = note.dateModified.toIsoString(),
                    lastModifiedByDeviceId = deviceId,
                )
            )
        }
    }

    // Syncs the voice blocks of a note: uploads local audio that has no reusable remote copy
    // and saves the remote audio metadata when it differs from what is stored.
    private suspend fun syncMissingNoteVoiceBlocks(
        localNoteId: Long,
        note: Note,
        remoteNoteId: String,
        userId: String,
        deviceId: String
    ) {
        // Same flow as the image sync, for voice blocks, with duration also compared.
        val voiceBlocks = parseNoteBlocks(note.content)
            .filterIsInstance<VoiceBlock>()
        if (voiceBlocks.isEmpty()) return
        val remoteAudio = noteAudioRemoteDataSource.fetchRemoteNoteAudio(remoteNoteId)
        val remoteByBlock = remoteAudio.associateBy { it.blockId }
        voiceBlocks.forEach { block ->
            val existingMetadata = remoteByBlock[block.id]
            val localPath = block.localFilePath.trim()
            // Only audio stored as a "file:" path can be uploaded.
            if (localPath.isBlank() || !localPath.startsWith("file:")) return@forEach

            // An audio file that cannot be prepared throws, which fails the note operation so it
            // is retried.
            val prepared = prepareNoteAudioUpload(localPath)
                ?: throw IllegalStateException("Unable to prepare note audio upload for block ${block.id}")
            val matchedExistingContent = existingMetadata
                ?.takeIf { it.contentHash == prepared.contentHash && it.storageObjectPath.isNotBlank() }
            val matchedByHash = matchedExistingContent
                ?: noteAudioRemoteDataSource.fetchRemoteNoteAudioByContentHash(prepared.contentHash)
            // Uploads only when neither this block's row nor a row found by hash gives a storage
            // path.
            val storageObjectPath = when {
                matchedByHash?.storageObjectPath?.isNotBlank() == true -> matchedByHash.storageObjectPath
                else -> {
                    // The tracker is marked before the upload and cleared in finally, even on
                    // failure.
                    noteAudioUploadTracker.markUploading(localNoteId, block.id)
                    try {
                        noteAudioRemoteDataSource.uploadNoteAudio(
                            userId = userId,
                            remoteNoteId = remoteNoteId,
                            blockId = block.id,
                            fileExtension = prepared.fileExtension,
                            bytes = prepared.bytes
                        )
                    } finally {
                        noteAudioUploadTracker.markUploadFinished(localNoteId, block.id)
                    }
                }
            }

            // An upload, or any difference in path, hash, local path, mime type or duration,
            // triggers a metadata write.
            val needsMetadataWrite = existingMetadata == null ||
                matchedByHash?.storageObjectPath.isNullOrBlank() ||
                existingMetadata.storageObjectPath != storageObjectPath ||
                existingMetadata.contentHash != prepared.contentHash ||
                existingMetadata.localPath != localPath ||
                existingMetadata.mimeType != prepared.mimeType ||
                existingMetadata.durationMs != block.durationMs

            if (needsMetadataWrite) {
                // Keeps the existing row id when there is one.
                noteAudioRemoteDataSource.saveRemoteNoteAudio(
                    RemoteNoteAudioMutation(
                        id = existingMetadata?.id ?: randomUuid(),
                        userId = userId,
                        remoteNoteId = remoteNoteId,
                        blockId = block.id,
                        storageObjectPath = storageObjectPath,
                        localPath = localPath,
                        contentHash = prepared.contentHash,
                        mimeType = prepared.mimeType,
                        durationMs = block.durationMs,
                        clientUpdatedAt = note.dateModified.toIsoString(),
                        lastModifiedByDeviceId = deviceId
                    )
                )
            }
        }
    }

    /**
     * Called before the note itself is deleted remotely. It removes storage objects used only by
     * this note, then marks each of the note's image rows deleted.
     */
    private suspend fun deleteRemoteNoteImages(
        remoteNoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String
    ) {
        val remoteImages = noteImageRemoteDataSource.fetchRemoteNoteImages(remoteNoteId)
        if (remoteImages.isEmpty()) return

        // Only storage objects that no other note still references are removed.
        val storagePathsToDelete = remoteImages
            .map { it.storageObjectPath }
            .distinct()
            .filter { storageObjectPath ->
                val activeReferences = noteImageRemoteDataSource.fetchRemoteNoteImagesByStorageObjectPath(storageObjectPath)
                // A path is deleted only when at least one row references it and every such row
                // belongs to this note. For example, a path also used by another note is kept.
                activeReferences.isNotEmpty() && activeReferences.all { it.remoteNoteId == remoteNoteId }
            }

        // Storage objects go first, then the metadata rows are marked deleted with the given
        // times.
        noteImageRemoteDataSource.deleteStorageObjects(storagePathsToDelete)

        remoteImages.forEach { remoteImage ->
            noteImageRemoteDataSource.deleteRemoteNoteImage(
                imageId = remoteImage.id,
                userId = userId,
                deletedAt = deletedAt,
                clientUpdatedAt = clientUpdatedAt,
                deviceId = deviceId
            )
        }
    }

    /**
     * Audio counterpart of deleteRemoteNoteImages, with the same shared-path rule.
     */
    private suspend fun deleteRemoteNoteAudioBlocks(
        remoteNoteId: String,
        userId: String,
        deletedAt: String,
        clientUpdatedAt: String,
        deviceId: String
    ) {
        val remoteAudioBlocks = noteAudioRemoteDataSource.fetchRemoteNoteAudio(remoteNoteId)
        if (remoteAudioBlocks.isEmpty()) {
            return
        }

        // Only storage objects that are referenced by this note alone may be deleted.
        val safeStoragePaths = remoteAudioBlocks
            .map { it.storageObjectPath }
            .distinct()
            .filter { storagePath ->
                val dependentBlocks = noteAudioRemoteDataSource.fetchRemoteNoteAudioByStorageObjectPath(storagePath)
                dependentBlocks.isNotEmpty() && dependentBlocks.all { it.remoteNoteId == remoteNoteId }
            }

        // Storage objects go first, then each audio row is marked deleted.
        noteAudioRemoteDataSource.deleteStorageObjects(safeStoragePaths)

        remoteAudioBlocks.forEach { remoteAudioBlock ->
            noteAudioRemoteDataSource.deleteRemoteNoteAudio(
                audioId = remoteAudioBlock.id,
                userId = userId,
                deletedAt = deletedAt,
                clientUpdatedAt = clientUpdatedAt,
                deviceId = deviceId
            )
        }
    }

    /**
     * Persisted under the cursor key "sync.device_id", so the id survives across passes and
     * restarts. A new "android-" plus random UUID is created on first use, or when the stored
     * value is blank.
     */
    private suspend fun getOrCreateDeviceId(): String {
        return localSyncStateRepository.getCursor("sync.device_id")
            ?.takeIf { it.isNotBlank() }
            ?: "android-${randomUuid()}".also { deviceId ->
                localSyncStateRepository.upsertCursor(
                    key = "sync.device_id",
                    value = deviceId,
                    updatedAt = nowMillis()
                )
            }
    }

    /**
     * Lower numbers are pushed first; unknown types sort last.
     */
    private fun entityPriority(entityType: String): Int {
        return when (entityType) {
            "note" -> 0
            "group" -> 1
            "membership" -> 2
            else -> 3
        }
    }

    /**
     * Must match the "<prefix>:<id>" form that the process methods parse, for example "note:42".
     */
    private fun noteEntityKey(localId: Long) = "note:$localId"

    private fun groupEntityKey(localId: Long) = "group:$localId"

    /**
     * Produces the three-part key that processMembershipOperation expects, for example
     * "membership:7:3".
     */
    private fun membershipEntityKey(noteId: Long, groupId: Long) = "membership:$noteId:$groupId"

    private fun logOperationFailure(operation: PendingSyncOperation, throwable: Throwable) {
        debugLog(
            "Sync operation failed: id=${operation.id}, type=${operation.entityType}, key=${operation.entityKey}, " +
                "op=${operation.operationType}, message=${throwable.message}"
        )
    }

    /**
     * Writes to standard output with a fixed prefix.
     */
    private fun debugLog(message: String) {
        println("RalsaRaSync: $message")
    }

    /**
     * Expects an ISO-8601 instant; Instant.parse throws on anything else, which fails the current
     * pass.
     */
    private fun String.toEpochMillis(): Long {
        return Instant.parse(this).toEpochMilliseconds()
    }

    /**
     * Produces the ISO-8601 form that toEpochMillis parses back.
     */
    private fun Long.toIsoString(): String {
        return Instant.fromEpochMilliseconds(this).toString()
    }

    /**
     * Maps true to 1 and false to 0, the form used for local flag columns.
     */
    private fun Boolean.toLongFlag(): Long = if (this) 1L else 0L

    private fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()

    /**
     * Builds a random version 4 UUID string from 16 random bytes.
     */
    private fun randomUuid(): String {
        val bytes = Random.nextBytes(16)
        // Version 4 and RFC 4122 variant bits.
        bytes[6] = ((bytes[6].toInt() and 0x0F) or 0x40).toByte()
        // Keeps the low six bits of byte 8 and sets its top two bits to 10.
        bytes[8] = ((bytes[8].toInt() and 0x3F) or 0x80).toByte()
        // Each byte becomes two lowercase hex digits, 32 in all; toUByte avoids a minus sign for
        // negative bytes.
        val hex = bytes.joinToString(separator = "") { byte ->
            byte.toUByte().toString(16).padStart(2, '0')
        }

        // Hyphens split the 32 digits into groups of 8, 4, 4, 4 and 12, giving 36 characters.
        return buildString(36) {
            append(hex.substring(0, 8))
            append('-')
            append(hex.substring(8, 12))
            append('-')
            append(hex.substring(12, 16))
            append('-')
            append(hex.substring(16, 20))
            append('-')
            append(hex.substring(20, 32))
        }
    }

    /**
     * Inserts a new row with a database-assigned id, copying every remote field, and returns that
     * id through lastInsertId.
     */
    private fun insertLocalNoteInTransaction(
        remoteNote: RemoteNoteRecord,
        transaction: TransactionWithReturn<*>
    ): Long {
        queries.insertNote(
            title = remoteNote.title,
            content = remoteNote.content,
            dateCreated = remoteNote.createdAt.toEpochMillis(),
            dateModified = remoteNote.clientUpdatedAt.toEpochMillis(),
            imageUri = remoteNote.imagePath,
            isFavorite = remoteNote.isFavorite.toLongFlag(),
            isArchived = remoteNote.isArchived.toLongFlag(),
            isPinned = remoteNote.isPinned.toLongFlag(),
            color = remoteNote.color,
            backgroundPattern = remoteNote.backgroundPattern
        )
        return queries.lastInsertId().executeAsOne()
    }

    /**
     * Inserts a new group row with the remote name, color and icon and returns its new id through
     * lastInsertId.
     */
    private fun insertOrAttachLocalGroupInTransaction(
        remoteGroup: RemoteGroupRecord,
        transaction: TransactionWithReturn<*>
    ): Long {
        queries.insertGroup(
            name = remoteGroup.name,
            color = remoteGroup.color,
            iconName = remoteGroup.iconName
        )
        return queries.lastInsertId().executeAsOne()
    }

    private companion object {
        /**
         * Delay between fallback poll passes.
         */
        val POLL_INTERVAL = 20.seconds
        /**
         * Cursor key under which the last applied sync event id is stored as text.
         */
        const val SYNC_EVENT_CURSOR_KEY = "sync.events.cursor"
        /**
         * Page size of the sync-event pull; a shorter page ends the pull.
         */
        const val SYNC_EVENT_BATCH_SIZE = 200L
        fun pollInterval(): Duration = POLL_INTERVAL
    }
}
