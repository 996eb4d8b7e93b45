/*
 * Immutable screen state: both offers, null until loaded, and the current selection.
 */
package com.app.eye.groups.premium

data class PremiumState(
    val month: Purchase?,
    val year: Purchase?,
    val selectedPurchase: PurchaseType,
)
