/*
 * Holds the composable lambdas that the AI usage screen passes to its slots. The screen reaches
 * the title, back icon, spinner item and heading item only through the getters at the end. The
 * remaining three vals render the stateless AiUsageScreen from fixed states, giving only the
 * required arguments.
 */
package com.torredex.notes.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torredex.notes.ai.AiUsage
import com.torredex.notes.ui.viewmodels.AiUsageUiState
import kotlin.time.Clock

@Suppress("ktlint:standard:function-naming")
internal object AiUsageScreenSingletons {
    /**
     * Each lambda is stored once in a val, so every caller gets the same instance and Compose can
     * skip recomposing slots that receive it.
     */
    private val titleLambda =
        @Composable {
            Text("AI Credits", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }

    private val backIconLambda =
        @Composable {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Back")
        }

    /**
     * The LazyItemScope receiver lets this be passed straight as the content of a lazy list item.
     */
    private val loadingItemLambda:
        @androidx.compose.runtime.Composable
        androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
            Box(Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                // The spinner sits in a full-width box with centred content, so it is centred
                // across the list width instead of hugging the start edge.
                CircularProgressIndicator()
            }
        }

    /**
     * This heading sits above the Get credits button in the Loaded state and is passed straight as
     * a lazy item's content, like loadingItemLambda.
     */
    private val getMoreItemLambda:
        @androidx.compose.runtime.Composable
        androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
            Text("Get more credits", modifier = Modifier.padding(top = 4.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        }

    /**
     * Traced through the screen: the free row reads 2 minus 1, so 1 of 2; rewarded shows 5 and the
     * balance shows 10. No premium rows appear, since isPremium is false.
     */
    private val freeLambda =
        @androidx.compose.runtime.Composable
        {
            // Free tier: one free write used, 5 rewarded writes and 10 pack credits, not premium.
            AiUsageScreen(
                uiState =
                    AiUsageUiState.Loaded(
                        usage = AiUsage(freeWritesUsed = 1, rewardedWritesPool = 5, premiumWritesUsed = 0, premiumResetAt = Clock.System.now(), creditPackBalance = 10),
                        isPremium = false,
                    ),
                onGetCreditsClicked = remember { {} },
            )
        }

    /**
     * Here the free row reads 2 of 2 and the premium row 50 minus 15, so 35 of 50. The reset row
     * shows the UTC day 30 days after now.
     */
    private val proLambda =
        @androidx.compose.runtime.Composable
        {
            // Premium: 15 premium writes used and 100 pack credits.
            AiUsageScreen(
                uiState =
                    AiUsageUiState.Loaded(
                        usage = AiUsage(freeWritesUsed = 0, rewardedWritesPool = 0, premiumWritesUsed = 15, premiumResetAt = Clock.System.now(), creditPackBalance = 100),
                        isPremium = true,
                    ),
                onGetCreditsClicked = remember { {} },
            )
        }

    /**
     * Only the spinner item shows; onBack and onRetry keep their empty defaults.
     */
    private val loadingLambda =
        @androidx.compose.runtime.Composable
        {
            AiUsageScreen(
                uiState = AiUsageUiState.Loading,
                onGetCreditsClicked = remember { {} },
            )
        }

    /**
     * Each getter returns the stored val, never a new lambda.
     */
    fun getTitleLambda() = titleLambda

    fun getBackIconLambda() = backIconLambda

    fun getLoadingItemLambda() = loadingItemLambda

    fun getGetMoreItemLambda() = getMoreItemLambda
}
