package com.torredex.notes.subscription

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * No-op subscription manager: [status] stays at its default (never premium)
 * and login/logout/restore are all inert.
 */
class SubscriptionManager {
    /**
     * Always null, so no user ever appears logged in.
     */
    fun currentAppUserId(): String? = null
    suspend fun logIn(appUserId: String) {}
    suspend fun logOut() {}
    /**
     * Always false: there are no purchases to restore.
     */
    suspend fun restorePurchases(): Boolean = false
    /**
     * Never updated, so collectors only ever see the default status.
     */
    private val _status = MutableStateFlow(SubscriptionStatus())
    val status: StateFlow<SubscriptionStatus> = _status
}
