/*
 * Describes one credit pack for sale: product id, credit count, formatted price and popularity
 * flag.
 */
package com.torredex.notes.ui.components

data class CreditPackOffer(
    val productId: String,
    val credits: Int,
    val priceFormatted: String,
    val isMostPopular: Boolean
)
