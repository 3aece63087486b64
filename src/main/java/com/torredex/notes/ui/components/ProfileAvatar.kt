/*
 * Renders a circular user avatar from sync UI state by stacking up to three layers in one centered
 * box: an optional spinning gradient ring, the main medallion, and an optional error badge at the
 * bottom-end. Identity values are resolved first, with profile fields taking precedence over the
 * auth email. The medallion then shows a remote photo, a person icon or initials. The private
 * InitialsBadge helper draws the initials and also fills the photo's loading and error slots,
 * stepping its font size by avatar size.
 */
package com.torredex.notes.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.sync.SyncProfileState
import com.torredex.notes.sync.SyncStatus
import com.torredex.notes.ui.viewmodels.SyncUiState
import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.guest_user
import org.jetbrains.compose.resources.stringResource

/**
 * A single avatar renderer driven by [SyncUiState].
 *
 * - Signed-out / guest: generic [Icons.Rounded.Person] icon.
 * - Signed-in: remote profile photo when available, otherwise initials derived from
 *   the display name (or the email local-part).
 * - Sync status overlays: a rotating sweep-gradient arc while [SyncStatus.SYNCING],
 *   and an error badge when [SyncStatus.ERROR].
 */
@Composable
fun ProfileAvatar(
    syncUiState: SyncUiState,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
    showBorder: Boolean = false,
    isPremium: Boolean = false
) {
    val authState = syncUiState.authState
    val profileState = syncUiState.profileState
    // Only the Loaded profile state and the Authenticated auth state contribute values; every
    // other state yields null here.
    val loadedProfile = (profileState as? SyncProfileState.Loaded)?.profile
    val authEmail = (authState as? SyncAuthState.Authenticated)?.email

    // A guest is a user for whom neither source gives an email, so a loaded profile with an email
    // is not a guest even when auth is not Authenticated.
    val email = loadedProfile?.email ?: authEmail
    val isGuest = email == null
    // Blank names are skipped down the chain; for example, no display name and the email
    // "jane.doe@host" give "jane.doe".
    val displayName =
        loadedProfile?.displayName?.takeIf { it.isNotBlank() }
            ?: email?.substringBefore("@")?.takeIf { it.isNotBlank() }
            ?: stringResource(Res.string.guest_user)
    // Splits on single spaces and keeps the uppercased first character of up to two non-empty
    // chunks, so "ada lovelace byron" gives "AL" and "jane.doe" gives "J". Empty chunks from
    // repeated spaces are dropped, and the fallback applies only when no chunk has a character.
    val initials = displayName
        .split(" ")
        .mapNotNull { it.firstOrNull()?.uppercaseChar() }
        .take(2)
        .joinToString("")
        .ifBlank { "LN" }
    val avatarUrl = loadedProfile?.avatarUrl?.trim()
        ?.takeIf { it.isNotBlank() && (it.startsWith("http://") || it.startsWith("https://")) }

    // Premium swaps the secondary colour for tertiary as the gradient's end colour; the start is
    // primary either way.
    val medallionColors = if (isPremium) {
        listOf(
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.tertiary
        )
    } else {
        listOf(
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.secondary
        )
    }

    val isSyncing = syncUiState.syncStatus == SyncStatus.SYNCING
    val isSyncError = syncUiState.syncStatus == SyncStatus.ERROR

    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        // Syncing rotating arc
        if (isSyncing) {
            // The transition exists only while syncing, so leaving SYNCING removes it from
            // composition and the ring disappears. The angle runs from 0 to 360 linearly over 1500
            // ms and restarts, giving a constant rotation speed.
            val infiniteTransition = rememberInfiniteTransition(label = "avatarSync")
            val rotationAngle by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1500, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "avatarSyncRotation"
            )

            // The last gradient colour repeats the first so the sweep wraps around 360 degrees
            // without a hard edge, while the faded primary entry forms the arc's tail.
            Box(
                modifier = Modifier
                    .size(size + 6.dp)
                    .rotate(rotationAngle)
                    .border(
                        width = 2.dp,
                        brush = Brush.sweepGradient(
                            colors = listOf(
                                MaterialTheme.colorScheme.primary,
                                MaterialTheme.colorScheme.tertiary,
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                                MaterialTheme.colorScheme.primary
                            )
                        ),
                        shape = CircleShape
                    )
            )
        }

        // Medallion / Image / Person
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(Brush.linearGradient(medallionColors))
                .then(
                    if (showBorder && !isSyncing) {
                        // The thin surface-coloured border is suppressed while the sync ring is
                        // showing.
                        Modifier.border(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.surface,
                            shape = CircleShape
                        )
                    } else Modifier
                ),
            contentAlignment = Alignment.Center
        ) {
            // Branch order matters: a valid photo URL wins over the guest icon, and initials are
            // the final fallback.
            when {
                avatarUrl != null -> {
                    // Loading and error both render the initials, so a slow or failed download
                    // looks the same as having no URL.
                    SubcomposeAsyncImage(
                        model = avatarUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .size(size)
                            .clip(CircleShape),
                        loading = {
                            InitialsBadge(initials = initials, size = size)
                        },
                        error = {
                            InitialsBadge(initials = initials, size = size)
                        },
                        contentScale = ContentScale.Crop
                    )
                }
                isGuest -> {
                    // The icon is 55% of the avatar, for example 52.8dp for the default 96dp.
                    Icon(
                        imageVector = Icons.Rounded.Person,
                        contentDescription = null,
                        modifier = Modifier.size(size * 0.55f),
                        tint = MaterialTheme.colorScheme.onPrimary
                    )
                }
                else -> InitialsBadge(initials = initials, size = size)
            }
        }

        // Error indicator overlay badge (bottom-end)
        if (isSyncError) {
            // Declared last, so it draws above the medallion and ring. At 96dp the badge is 33.6dp
            // and its icon about 21.8dp.
            val errorBadgeSize = size * 0.35f
            Box(
                modifier = Modifier
                    .size(errorBadgeSize)
                    .align(Alignment.BottomEnd)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.error)
                    .border(1.5f.dp, MaterialTheme.colorScheme.surface, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Rounded.CloudOff,
                    contentDescription = "Sync Error",
                    modifier = Modifier.size(errorBadgeSize * 0.65f),
                    tint = MaterialTheme.colorScheme.onError
                )
            }
        }
    }
}

/**
 * Initials text sized to the avatar — used both as the primary glyph for
 * authenticated users and as the loading/error placeholder behind a remote
 * avatar image.
 */
@Composable
private fun InitialsBadge(initials: String, size: Dp) {
    // Thresholds are inclusive upper bounds: 28dp gives 11sp, 30dp or 40dp gives 14sp, 64dp gives
    // 18sp, and the default 96dp gives 26sp.
    val fontSize = when {
        size <= 28.dp -> 11.sp
        size <= 40.dp -> 14.sp
        size <= 64.dp -> 18.sp
        else -> 26.sp
    }
    // The explicit size and weight override those from the headlineSmall style, which supplies
    // only the remaining text attributes.
    Text(
        text = initials,
        color = MaterialTheme.colorScheme.onPrimary,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineSmall
    )
}
