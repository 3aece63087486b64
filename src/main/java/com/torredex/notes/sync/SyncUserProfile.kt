/*
 * A user profile serialised with snake_case field names; only userId is required, the other fields
 * default to null and isPremium to false.
 */
package com.torredex.notes.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncUserProfile(
    @SerialName("user_id")
    val userId: String,
    val email: String? = null,
    @SerialName("display_name")
    val displayName: String? = null,
    val username: String? = null,
    @SerialName("avatar_url")
    val avatarUrl: String? = null,
    @SerialName("revenuecat_app_user_id")
    val revenueCatAppUserId: String? = null,
    @SerialName("is_premium")
    val isPremium: Boolean = false
)
