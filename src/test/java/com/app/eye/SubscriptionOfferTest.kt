/*
 * Robolectric tests of the onboarding premium offer. They cover prices from the billing catalogue,
 * plan selection, and the purchase flow for the chosen plan. They also cover the terms link, a
 * purchase found on return that opens the menu with a toast, and leaving before the offer's ad has
 * loaded.
 */
package com.app.eye

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.groups.menu.MenuFragment
import com.app.eye.groups.new_onboarding.NewPremiumFragment
import com.app.eye.groups.new_onboarding.Onboarding9NewFragment
import com.app.eye.logic.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SubscriptionOfferTest {
    @Test
    fun offerShowsPlansAndStartsThePurchaseOfTheChosenOne() {
        val activity = Host.launch()
        // Onboarding screens are reached through outerCicerone, while the menu screens in the
        // other tests use cicerone.
        App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding9Screen())
        Host.run(300)
        activity.click(R.id.continueBtn)
        assertTrue(activity.screen is NewPremiumFragment)
        // The expected texts follow the catalogue: 29.99 a year over 12 months is 2.499, shown as
        // 2.50 a month, and the monthly plan reads 0.00.
        assertEquals(listOf("3 days free", "then 0.00 $ a month", "0 days free", "then 29.99 $ a year", "Only 2.50 $ a month"),
            listOf(R.id.graceMonth, R.id.afterGraceMonth, R.id.graceYear, R.id.afterGraceYear, R.id.economy).map { activity.text(it) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.monthActiveIcon).visibility)
        activity.click(R.id.subscriptionYearBg)
        assertTrue(activity.findViewById<View>(R.id.subscriptionYearBg).isSelected)
        assertFalse(activity.findViewById<View>(R.id.subscriptionMonthBg).isSelected)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.monthActiveIcon).visibility)

        // Going back and returning must not stop the later year tap from choosing the plan that
        // Continue buys.
        activity.click(R.id.backBtn)
        assertTrue(activity.screen is Onboarding9NewFragment)
        activity.click(R.id.continueBtn)
        activity.click(R.id.subscriptionYearBg)
        activity.click(R.id.continueBtn)
        assertEquals("subscription_year", BillingClient.launchedFlows.single().productDetailsParamsList.single().productDetails.productId)
        // Starting a purchase clears the first_launch flag.
        assertFalse(App.INSTANCE.prefs.getBoolean("first_launch", true))

        val terms = activity.findViewById<TextView>(R.id.terms)
        // The terms text carries clickable spans, and the first one must open the terms page with
        // ACTION_VIEW.
        val spans = (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java)
        spans[0].onClick(terms)
        // nextStartedActivity returns the intent the span started and removes it from the queue.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://vendor.example/terms-of-use/", intent.dataString)

        activity.click(R.id.closeBtn)
        assertTrue(activity.screen is MenuFragment)
    }

    @Test
    fun activeSubscriptionShowsToastAndOpensMenu() {
        val activity = Host.launch(firstLaunch = false)
        // A later start without any purchase opens the offer directly.
        assertTrue(activity.screen is NewPremiumFragment)
        BillingClient.purchases.add(Purchase(listOf("subscription_year"), "token", Purchase.PurchaseState.PURCHASED))
        try {
            // What MainActivity.onResume runs when the user comes back from the store
            SubscriptionManager.invalidatePurchases()
            Host.run(1000) { activity.screen is MenuFragment }
            assertEquals("Subscription is active", ShadowToast.getTextOfLatestToast())
            assertTrue(activity.screen is MenuFragment)
        } finally {
            // Clearing BillingClient.purchases and invalidating again leaves the static purchase
            // list and the status unsubscribed for whatever runs next.
            BillingClient.purchases.clear()
            SubscriptionManager.invalidatePurchases()
            Host.run(500)
        }
    }

    @Test
    fun backBeforeItsAdLoads() {
        val activity = Host.launch()
        App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding9Screen())
        Host.run(300)
        activity.click(R.id.continueBtn)
        // Back right after Continue, before the wait, checks that late work from the offer does
        // not move the screen away from onboarding.
        activity.click(R.id.backBtn)
        Host.run(1500)
        assertTrue(activity.screen is Onboarding9NewFragment)
    }
}
