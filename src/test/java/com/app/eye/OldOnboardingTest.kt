/*
 * Older onboarding on a first launch. The question screen, answered with a radio button, leads to
 * the premium offer, and back from the offer lands on the menu below it.
 */
package com.app.eye

import android.widget.RadioButton
import android.widget.RadioGroup
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.groups.menu.MenuFragment
import com.app.eye.groups.onboarding.Onboarding2Fragment
import com.app.eye.groups.premium.PremiumFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OldOnboardingTest {
    @Test
    fun questionThenMenuWithPremiumOnTop() {
        val activity = Host.launch()
        // newRootScreen replaces the new onboarding stack with the old first screen.
        App.INSTANCE.outerCicerone.router.newRootScreen(Screens.Onboarding1Screen())
        Host.run(300)
        activity.click(R.id.continueBtn)
        assertTrue(activity.screen is Onboarding2Fragment)
        (activity.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(1) as RadioButton).performClick()
        activity.click(R.id.continueBtn)
        assertTrue(activity.screen is PremiumFragment)
        activity.onBackPressed()
        Host.run(300)
        assertTrue(activity.screen is MenuFragment)
    }
}
