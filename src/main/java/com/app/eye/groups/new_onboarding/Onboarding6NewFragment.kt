/*
 * Shows the sixth onboarding step, which has no inputs of its own: it hides any keyboard, logs a
 * show event on each resume, tracks the continue tap before moving to step seven, and pops back to
 * step five.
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
import com.app.eye.utils.hideKeyboard
import com.google.android.material.button.MaterialButton

class Onboarding6NewFragment : AnalyticsFragment(R.layout.new_onboarding6) {

    // Lifecycle
    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showNewOnbording6")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides a keyboard that may still be open from an earlier step.
        hideKeyboard()

        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            // The event is tracked before navigating, so every continue tap is counted.
            trackEvent(EVENT_CLICK_ONBOARDING2_6)
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding7Screen())
        }

        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding5Screen())
        }
    }
}
