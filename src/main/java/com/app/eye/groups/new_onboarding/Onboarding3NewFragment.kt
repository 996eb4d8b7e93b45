/*
 * Shows the third onboarding step, in which five option buttons act as one single-choice group,
 * plus continue and back buttons that move through the outer router. All five buttons share one
 * click listener. It clears the selected state on every button and then flips the tapped one, so
 * at most one stays selected. The choice lives only in the buttons' view state and is not handed
 * on by this screen. Each resume logs a show event to Amplitude, and a continue tap is tracked
 * before navigating.
 */
package com.app.eye.groups.new_onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.utils.AnalyticsFragment
import com.app.eye.utils.hideKeyboard
import com.google.android.material.button.MaterialButton

class Onboarding3NewFragment : AnalyticsFragment(R.layout.new_onboarding3) {

    // Listener
    private val listener: View.OnClickListener = View.OnClickListener {
        // Because every button is cleared first, the toggle below always sees false and turns the
        // tapped button on. Tapping the already-selected option therefore keeps it selected
        // instead of switching it off.
        requireView().findViewById<Button>(R.id.good).isSelected = false
        requireView().findViewById<Button>(R.id.worse).isSelected = false
        requireView().findViewById<Button>(R.id.farsightedness).isSelected = false
        requireView().findViewById<Button>(R.id.myopia).isSelected = false
        requireView().findViewById<Button>(R.id.doNotKnow).isSelected = false
        it.isSelected = !it.isSelected
    }

    // Lifecycle
    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from step four or from the background logs
        // another show event.
        Amplitude.getInstance().logEvent("showNewOnbording3")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideKeyboard()

        // Any new option needs its id wired here and also added to the listener's reset list, or
        // it will not be cleared when another option is picked.
        requireView().findViewById<Button>(R.id.good).setOnClickListener(listener)
        requireView().findViewById<Button>(R.id.worse).setOnClickListener(listener)
        requireView().findViewById<Button>(R.id.farsightedness).setOnClickListener(listener)
        requireView().findViewById<Button>(R.id.myopia).setOnClickListener(listener)
        requireView().findViewById<Button>(R.id.doNotKnow).setOnClickListener(listener)

        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            trackEvent(EVENT_CLICK_ONBOARDING2_3)
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding4Screen())
        }

        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // backTo pops the router's chain back to step two instead of pushing a new copy of it.
            App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding2Screen())
        }
    }
}
