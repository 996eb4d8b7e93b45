/*
 * Shows the fourth onboarding step: four activity-level options in a RecyclerView, where single
 * selection is done by resubmitting the whole list. defaultList holds the options and is never
 * changed. Every tap goes to onItemClick, which maps defaultList into fresh copies with isSelected
 * true only at the tapped position and submits that list to the adapter. Continue tracks an event
 * and moves to step five, back pops to step three, and every resume logs a show event to
 * Amplitude.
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
import com.app.eye.logic.models.LifeStyleItem
import com.app.eye.utils.AnalyticsFragment
import com.google.android.material.button.MaterialButton

class Onboarding4NewFragment : AnalyticsFragment(R.layout.new_onboarding4) {

    // Defaults
    private val defaultList = listOf(
        LifeStyleItem(R.string.inactive, R.string.without_physical_activity, R.drawable.reading_ic),
        LifeStyleItem(R.string.low_activity, R.string.i_do_light_exercise, R.drawable.walking_ic),
        LifeStyleItem(R.string.average_activity, R.string.i_go_in_for_sports_1_2, R.drawable.running_ic),
        LifeStyleItem(R.string.high_activity, R.string.i_go_in_for_sports_3_5, R.drawable.weight_lifting_ic)
    )

    // Lifecycle
    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showNewOnbording4")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With nested scrolling off, the list does not pass its scroll events to a
        // nested-scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.recView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recView).layoutManager = LinearLayoutManager(context)
        // The adapter is built with onItemClick, and the first submit below uses defaultList
        // unchanged. On a tap at position 2, onItemClick submits copies flagged false, false,
        // true, false. Both submits use as? casts, so they quietly do nothing if recView holds an
        // adapter of another type.
        requireView().findViewById<RecyclerView>(R.id.recView).adapter = OnBoarding4ItemsAdapter(requireContext(), this::onItemClick)
        (requireView().findViewById<RecyclerView>(R.id.recView).adapter as? OnBoarding4ItemsAdapter)?.submitList(defaultList)

        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            trackEvent(EVENT_CLICK_ONBOARDING2_4)
            // Moves forward to step five, so step four stays in the chain for its back button to
            // return to.
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding5Screen())
        }

        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // Uses backTo so the router returns to step three already in the chain.
            App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding3Screen())
        }
    }

    // Work methods
    private fun onItemClick(position: Int) {
        (requireView().findViewById<RecyclerView>(R.id.recView).adapter as? OnBoarding4ItemsAdapter)?.submitList(
            defaultList.mapIndexed { index, lifeStyleItem -> lifeStyleItem.copy(isSelected = index == position) }
        )
    }
}
