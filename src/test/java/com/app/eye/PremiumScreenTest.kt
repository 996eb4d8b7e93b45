/*
 * Robolectric tests of the premium screen opened from the navigation drawer's header. The header
 * button opens it, the plan chosen last is the one Continue passes to BillingClient, and close
 * returns to the menu, even when it is pressed right after opening.
 */
package com.app.eye

import android.view.View
import com.android.billingclient.api.BillingClient
import com.app.eye.groups.menu.MenuFragment
import com.app.eye.groups.premium.PremiumFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumScreenTest {
    @Test
    fun menuHeaderOpensPremiumWhoseContinueBuysTheChosenPlan() {
        val activity = menu()
        activity.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).findViewById<View>(R.id.premiumBtn).performClick()
        Host.run(300)
        assertTrue(activity.screen is PremiumFragment)
        assertTrue(activity.findViewById<MaterialButton>(R.id.continueBtn).isEnabled)
        assertEquals("then 29.99 $ a year", activity.text(R.id.afterGraceYear))
        // Tapping year and then month checks that the icons follow the last choice rather than
        // keeping the first one.
        activity.click(R.id.subscriptionYearBg)
        activity.click(R.id.subscriptionMonthBg)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.monthActiveIcon).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.yearActiveIcon).visibility)
        activity.click(R.id.continueBtn)
        // BillingClient.launchedFlows keeps every launched flow, so single() also fails if
        // Continue started more than one.
        assertEquals("subscription_month", BillingClient.launchedFlows.single().productDetailsParamsList.single().productDetails.productId)
        activity.click(R.id.closeBtn)
        assertTrue(activity.screen is MenuFragment)
    }

    @Test
    fun closedBeforeItsAdLoads() {
        val activity = menu()
        activity.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).findViewById<View>(R.id.premiumBtn).performClick()
        Host.run(300)
        // Close comes right after opening, so anything the screen still had pending lands
        // afterward, and the menu must still be showing after the longer run.
        activity.click(R.id.closeBtn)
        Host.run(1500)
        assertTrue(activity.screen is MenuFragment)
    }
}
