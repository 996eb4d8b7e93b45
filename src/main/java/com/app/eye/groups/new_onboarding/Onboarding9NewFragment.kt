/*
 * Shows onboarding screen 9 and logs its display on each resume; continue records a click through
 * trackEvent and opens screen 10, while back returns to screen 8.
 */
package com.app.eye.groups.new_onboarding

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.utils.AnalyticsFragment
import com.google.android.material.button.MaterialButton

class Onboarding9NewFragment : AnalyticsFragment(R.layout.new_onboarding9) {


    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showNewOnbording9")
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            trackEvent(EVENT_CLICK_ONBOARDING2_9)
            // Screen 10 comes straight from Screens, not from the NewOnBoardingScreens group that
            // screens 8 and 9 use.
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.Onboarding10Screen())
        }

        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding8Screen())
        }
    }
}
