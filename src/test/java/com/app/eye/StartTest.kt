/*
 * Robolectric test of a later start. With the stored subscription flag set and a purchase in
 * BillingClient.purchases, the menu opens. Once the purchase is gone, a launch clears the stored
 * flag, and the next launch offers premium, from which back leads to the menu.
 */
package com.app.eye

import androidx.core.content.edit
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.app.eye.base.App
import com.app.eye.groups.menu.MenuFragment
import com.app.eye.groups.new_onboarding.NewPremiumFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun laterStartOpensMenuForKnownSubscriberAndOfferOtherwise() {
        App.INSTANCE.prefs.edit(commit = true) { putBoolean("subscription_status", true) }
        BillingClient.purchases.add(Purchase(listOf("subscription_month"), "token", Purchase.PurchaseState.PURCHASED))
        assertTrue(Host.launch(firstLaunch = false).screen is MenuFragment)

        // The store no longer has the purchase: the app learns it on resume and stores it.
        BillingClient.purchases.clear()
        Host.launch(firstLaunch = false)
        // The flag is rewritten during that launch, so only the launch after it sees false and
        // opens the offer.
        assertFalse(App.INSTANCE.prefs.getBoolean("subscription_status", true))
        val activity = Host.launch(firstLaunch = false)
        assertTrue(activity.screen is NewPremiumFragment)
        activity.click(R.id.backBtn)
        assertTrue(activity.screen is MenuFragment)
    }
}
