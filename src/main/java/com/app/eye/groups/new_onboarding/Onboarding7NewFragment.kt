/*
 * Shows the seventh onboarding step, a four-option list of durations using
 * OnBoardingOneTitleAdapter and the select-by-resubmit pattern from step five. It hides the
 * keyboard and wires the continue and back buttons before filling the list. All of this runs
 * inside onViewCreated, before the user can interact, so that order has no visible effect.
 * Continue tracks an event and moves to step eight, back pops to step six, and each resume logs a
 * show event.
 */
package com.app.eye.groups.new_onboarding

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.logic.models.OneTitleItem
import com.app.eye.utils.AnalyticsFragment
import com.app.eye.utils.hideKeyboard
import com.google.android.material.button.MaterialButton

class Onboarding7NewFragment : AnalyticsFragment(R.layout.new_onboarding7) {

    // Defaults
    private val defaultList = listOf(
        OneTitleItem(R.string.differently, R.drawable.differently_ic),
        OneTitleItem(R.string.less_than_10_minutes, R.drawable.less_10_minutes_ic),
        OneTitleItem(R.string.about_10_20_minutes, R.drawable.about_10_20_minutes_ic),
        OneTitleItem(R.string.over_20_minutes, R.drawable.over_20_minutes_ic)
    )

    // Lifecycle
    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showNewOnbording7")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides any keyboard still open from an earlier step before the options are shown.
        hideKeyboard()

        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            trackEvent(EVENT_CLICK_ONBOARDING2_7)
            // Pushes step eight, so this screen stays in the chain for later backTo calls.
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding8Screen())
        }

        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // backTo returns to step six in the existing chain.
            App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding6Screen())
        }

        requireView().findViewById<RecyclerView>(R.id.recView).layoutManager = LinearLayoutManager(context)
        // Through onItemClick, a tap at index 3 submits flags false, false, false, true. Tapping
        // the same index again submits a fresh list with the same contents. defaultList goes in
        // unchanged for the first display.
        requireView().findViewById<RecyclerView>(R.id.recView).adapter = OnBoardingOneTitleAdapter(requireContext(), this::onItemClick)
        (requireView().findViewById<RecyclerView>(R.id.recView).adapter as? OnBoardingOneTitleAdapter)?.submitList(defaultList)
    }

    // Work methods
    private fun onItemClick(position: Int) {
        (requireView().findViewById<RecyclerView>(R.id.recView).adapter as? OnBoardingOneTitleAdapter)?.submitList(
            defaultList.mapIndexed { index, oneTitleItem -> oneTitleItem.copy(isSelected = index == position) }
        )
    }
}
