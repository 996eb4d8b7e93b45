/*
 * Gives the billing client a catalogue file with a single monthly product whose offer is billed
 * weekly. It then checks both the premium screen and a NewPremiumViewModel built on top of it.
 */
package com.app.eye

import android.view.View
import com.android.billingclient.api.BillingClient
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.groups.premium.NewPremiumViewModel
import com.app.eye.groups.premium.Purchase
import com.app.eye.logic.SubscriptionManager
import com.google.android.material.button.MaterialButton
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The offers when the store knows only the monthly plan.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumRulesTest {
    @Test
    fun oneKnownPlanKeepsContinueOffAndBuysNothingForTheOther() {
        val catalogue = File.createTempFile("catalogue", ".json").apply {
            writeText("""[{"productId": "subscription_month", "offers": [{"offerToken": "week", "phases": [
                {"billingPeriod": "P1W", "priceAmountMicros": 1990000, "priceCurrencyCode": "EUR"}]}]}]""")
        }
        // Set before launch, so the catalogue is read from this file.
        System.setProperty("billing.catalogue", catalogue.path)
        val activity = Host.launch()
        Host.run(1000) { SubscriptionManager.subscriptionsLD.value != null }
        App.INSTANCE.outerCicerone.router.navigateTo(Screens.PremiumScreen())
        Host.run(300)
        assertFalse(activity.findViewById<MaterialButton>(R.id.continueBtn).isEnabled)
        // With no yearly plan, Continue stays off and the yearly background is invisible.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.subscriptionYearBg).visibility)

        val vm = NewPremiumViewModel()
        // The price stays in micros, 1990000 for 1.99, and EUR is shown as €.
        assertEquals(Purchase(1990000.0, "€", 0), vm.stateLd.value!!.month)
        assertNull(vm.stateLd.value!!.year)
        vm.yearItemClicked()
        // Choosing the unknown yearly plan launches no purchase flow.
        vm.continueBtnClicked(activity)
        assertEquals(0, BillingClient.launchedFlows.size)
        vm.monthItemClicked()
        vm.continueBtnClicked(activity)
        // The monthly choice buys through its offer's token.
        assertEquals("week", BillingClient.launchedFlows.single().productDetailsParamsList.single().offerToken)
    }
}
