/*
 * Builds an idle credit-pack list state with no offers, no loading and no purchase in progress.
 */
package com.torredex.notes.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberCreditPackListState(onPurchaseCompleted: () -> Unit): CreditPackListState {
    // The remembered no-op lambda keeps one onPurchase instance across recompositions.
    return CreditPackListState(
        isLoading = false,
        offers = emptyList(),
        purchasingProductId = null,
        onPurchase = remember<(String) -> Unit> { {} }
    )
}
