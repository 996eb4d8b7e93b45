/*
 * Checks the Amplitude event log on a first launch. Continue and then Back on the new onboarding
 * should log the first screen, the second screen and the first screen again.
 */
package com.app.eye

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun screensAndClicksReportTheirEvents() {
        // Read before launch, so the middleware is already in place when the first screen logs its
        // event.
        Host.events
        val activity = Host.launch()
        // AppMetrica's reportEvent, which each screen and Continue call too, throws unless activated.
        activity.click(R.id.continueBtn)
        activity.click(R.id.backBtn)
        Host.run(2000) { Host.events.size >= 3 }
        assertEquals(listOf("showNewOnbording1", "showNewOnbording2", "showNewOnbording1"), Host.events)
    }
}
