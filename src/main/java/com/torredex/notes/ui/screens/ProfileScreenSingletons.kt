/*
 * Provides the profile screen's fixed pieces of UI as values built once inside a single object: a
 * title, a back icon, a section header and spacer, button and field labels, and an AI credits row.
 * It also holds two private renderings of ProfileScreenContent, each fed with sample state. Call
 * sites pass these values straight into composable slots, so none of them reads state from the
 * caller. String resources and theme values inside them are still resolved each time they are
 * invoked. Receiverless lambdas are wrapped by composableLambdaInstance under a fixed key, while
 * receiver lambdas stay plain for the reason the object's comment gives.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.ArrowForwardIos
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torredex.notes.subscription.SubscriptionStatus
import com.torredex.notes.sync.SyncAuthState
import com.torredex.notes.sync.SyncProfileState
import com.torredex.notes.sync.SyncUserProfile
import com.torredex.notes.ui.viewmodels.ProfileStats
import com.torredex.notes.ui.viewmodels.SyncUiState

import ralsara.composeapp.generated.resources.Res
import ralsara.composeapp.generated.resources.back
import ralsara.composeapp.generated.resources.more
import ralsara.composeapp.generated.resources.profile_title
import ralsara.composeapp.generated.resources.sync_sign_in_with_google
import org.jetbrains.compose.resources.stringResource

/**
 * Holds composable lambdas that capture no outside values, so each one is built once and shared by
 * every call site instead of being recreated on each recomposition. The lambdas with a receiver are
 * plain lambdas: a ComposableLambda cast to a function type of arity above 2 fails the cast's
 * arity check (its first FunctionN interface is Function2).
 */
internal object ProfileScreenSingletons {

    /**
     * The key identifies this lambda's group to the Compose runtime and stays constant, so the
     * same content is matched across recompositions. The cast back to a zero-argument function
     * type passes, unlike the higher-arity receiver cases the object comment describes.
     */
    internal val profileTitle: @Composable () -> Unit = composableLambdaInstance(
        key = 1341846572,
        tracked = false
    ) @Composable { ->
        Text(
            text = stringResource(Res.string.profile_title),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
    } as (@Composable () -> Unit)

    /**
     * The content description comes from a string resource, so the back icon's accessibility text
     * follows the app's locale.
     */
    internal val backIcon: @Composable () -> Unit = composableLambdaInstance(
        key = 1766233231,
        tracked = false
    ) @Composable { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = stringResource(Res.string.back)
        )
    } as (@Composable () -> Unit)

    /**
     * The LazyItemScope receiver lets this be handed directly as the content of a lazy list item.
     * SectionHeader receives the localized "more" string.
     */
    internal val moreSectionHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(Res.string.more))
    }

    /**
     * Only a height is set, so this spacer adds an 8dp vertical gap between lazy list sections and
     * takes no width.
     */
    internal val sectionSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * The RowScope receiver matches the row-shaped content slot of a button, so this can be passed
     * in as the button's content. Its label is localized through resources.
     */
    internal val signInButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.sync_sign_in_with_google))
    }

    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * The label text is a fixed literal rather than a resource, so it does not change with the
     * locale.
     */
    internal val usernameLabel: @Composable () -> Unit = composableLambdaInstance(
        key = -950869693,
        tracked = false
    ) @Composable { ->
        Text("Username")
    } as (@Composable () -> Unit)

    /**
     * This puts a literal "@" in front of the entered username; the "@" is not part of the typed
     * text.
     */
    internal val usernamePrefix: @Composable () -> Unit = composableLambdaInstance(
        key = 1755001042,
        tracked = false
    ) @Composable { ->
        Text("@")
    } as (@Composable () -> Unit)

    /**
     * The row holds three children: an icon badge, a text column and a chevron. spacedBy(14.dp)
     * puts a 14dp gap between neighbours, and vertical centring keeps them aligned even though the
     * text column is taller than the 14dp chevron.
     */
    internal val aiCreditsRow: @Composable () -> Unit = composableLambdaInstance(
        key = 1853143872,
        tracked = false
    ) @Composable { ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // A 44dp circle around a centred 24dp icon leaves 10dp on each side. The fill is
            // secondaryContainer at 20% opacity, so the surface behind it shows through.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(
                        MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.2f)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Rounded.AutoAwesome,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.secondary,
                )
            }
            // weight(1f) gives this column all the width left after the 44dp badge, the 14dp
            // chevron and the two 14dp gaps. For example, on a 360dp-wide row minus 40dp of
            // horizontal padding, that is 320 - 44 - 14 - 28 = 234dp, which pins the chevron to
            // the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "AI Credits",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = "View your AI write quota & usage",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Both icons pass a null content description, so they are decorative and the two texts
            // carry the meaning for accessibility.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowForwardIos,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    } as (@Composable () -> Unit)

    /**
     * Renders the full profile screen for an authenticated user whose profile has loaded. The auth
     * state and the profile use the same userId and email, and the subscription package is marked
     * as configured.
     */
    private val signedInPreview: @Composable () -> Unit = composableLambdaInstance(
        key = 745380342,
        tracked = false
    ) @Composable { ->
        val sampleUiState: SyncUiState = SyncUiState(
            isConfigured = true,
            authState = SyncAuthState.Authenticated(
                userId = "user_123",
                email = "liquid.notes@example.com"
            ),
            profileState = SyncProfileState.Loaded(
                profile = SyncUserProfile(
                    userId = "user_123",
                    email = "liquid.notes@example.com",
                    displayName = "Liquid User"
                )
            ),
            3
        )
        val sampleStats: ProfileStats = ProfileStats(124, 12)
        val sampleSubscriptionStatus: SubscriptionStatus = SubscriptionStatus(
            isPackageConfigured = true
        )
        // Each remember { {} } keeps the same no-op lambda across recompositions, so the callback
        // arguments keep their identity and do not count as changed inputs to
        // ProfileScreenContent.
        ProfileScreenContent(
            uiState = sampleUiState,
            stats = sampleStats,
            subscriptionStatus = sampleSubscriptionStatus,
            onNavigateBack = remember { {} },
            onRequestSignIn = remember { {} },
            onSubmitUsername = remember { {} },
            onSignOut = remember { {} },
            onRestorePurchases = remember { {} },
            onRefreshSubscription = remember { {} },
            onNavigateToAiCredits = remember { {} },
        )
    } as (@Composable () -> Unit)

    /**
     * Renders the screen with sync unconfigured, so no user and no profile are available. The
     * subscription package is also not configured, which exercises the screen's fallback layout.
     */
    private val unconfiguredPreview: @Composable () -> Unit = composableLambdaInstance(
        key = -1941641176,
        tracked = false
    ) @Composable { ->
        val sampleUiState: SyncUiState = SyncUiState(
            isConfigured = false,
            authState = SyncAuthState.Unconfigured,
            profileState = SyncProfileState.Unavailable,
            0
        )
        val sampleStats: ProfileStats = ProfileStats(8, 0)
        // Unlike the signed-in sample, isPremium is set explicitly here.
        val sampleSubscriptionStatus: SubscriptionStatus = SubscriptionStatus(
            isPremium = false,
            isPackageConfigured = false
        )
        ProfileScreenContent(
            uiState = sampleUiState,
            stats = sampleStats,
            subscriptionStatus = sampleSubscriptionStatus,
            onNavigateBack = remember { {} },
            onRequestSignIn = remember { {} },
            onSubmitUsername = remember { {} },
            onSignOut = remember { {} },
            onRestorePurchases = remember { {} },
            onRefreshSubscription = remember { {} },
            onNavigateToAiCredits = remember { {} },
        )
    } as (@Composable () -> Unit)
}
