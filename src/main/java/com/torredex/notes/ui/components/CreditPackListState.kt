/*
 * Immutable snapshot of the list: loading flag, offers, the product being purchased and the
 * purchase callback.
 */
package com.torredex.notes.ui.components

class CreditPackListState(
    val isLoading: Boolean,
    val offers: List<CreditPackOffer>,
    val purchasingProductId: String?,
    val onPurchase: (String) -> Unit,
)
