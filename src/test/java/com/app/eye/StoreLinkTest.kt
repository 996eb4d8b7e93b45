/*
 * Robolectric tests of SubscriptionManager against BillingClient. Products are fetched and the
 * status starts false. A yearly purchase added before a relaunch sets both the live status and the
 * stored flag to true. acknowledgePurchases counts only a purchased, known subscription.
 */
package com.app.eye

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.app.eye.base.App
import com.app.eye.logic.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreLinkTest {
    private fun stored() = App.INSTANCE.prefs.getBoolean("subscription_status", false)

    @Test
    fun fetchesSubscriptionsAndRestoresPurchasesOnResume() {
        Host.launch()
        Host.run(2000) { SubscriptionManager.subscriptionsLD.value != null }
        // The product ids come from the billing catalogue, in the order asserted here.
        assertEquals(listOf("subscription_month", "subscription_year"), SubscriptionManager.subscriptionsLD.value!!.map { it.productId })
        assertEquals(false, SubscriptionManager.subscriptionStatusLD.value)

        BillingClient.purchases.add(Purchase(listOf("subscription_year"), "token", Purchase.PurchaseState.PURCHASED))
        Host.launch()
        Host.run(2000) { SubscriptionManager.subscriptionStatusLD.value == true }
        assertEquals(listOf(true, true), listOf(SubscriptionManager.subscriptionStatusLD.value, stored()))
    }

    @Test
    fun onlyAPurchasedSubscriptionCounts() {
        val cases = listOf(
            listOf(Purchase(listOf("subscription_month"), "a", Purchase.PurchaseState.PENDING)) to false,
            listOf(Purchase(listOf("other"), "b", Purchase.PurchaseState.PURCHASED)) to false,
            listOf(Purchase(listOf("subscription_month"), "c", Purchase.PurchaseState.PURCHASED)) to true,
            null to false,
        )
        // The cases run in order on one shared state, so each must overwrite the previous result.
        // The null list after the true case shows that having no purchases resets the status to
        // false.
        for ((purchases, subscribed) in cases) {
            SubscriptionManager.acknowledgePurchases(purchases)
            assertEquals(listOf(subscribed, subscribed), listOf(SubscriptionManager.subscriptionStatusLD.value, stored()))
        }
    }
}
