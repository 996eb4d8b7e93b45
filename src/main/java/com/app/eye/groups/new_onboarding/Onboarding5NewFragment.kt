/*
 * Shows the fifth onboarding step, a three-option list of OneTitleItem entries drawn by
 * OnBoardingOneTitleAdapter, with the same select-by-resubmit pattern as step four. defaultList is
 * the fixed base list. onItemClick copies it with only the tapped index flagged, so the previous
 * choice is dropped on every tap. Continue tracks an event and moves to step six, back pops to
 * step four, and every resume logs a show event.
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
import com.google.android.material.button.MaterialButton

class Onboarding5NewFragment : AnalyticsFragment(R.layout.new_onboarding5) {

    // Defaults
    private val defaultList = listOf(
        OneTitleItem(R.string.female, R.drawable.woman_ic),
        OneTitleItem(R.string.male, R.drawable.man_ic),
        OneTitleItem(R.string.other, R.drawable.other_gender_ic)
    )

    // Lifecycle
    override fun onResume() {
        super.onResume()
        // Fires on each resume, not once per flow, so the count includes returns to this screen.
        Amplitude.getInstance().logEvent("showNewOnbording5")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recView).layoutManager = LinearLayoutManager(context)
        // onItemClick builds its list from copies, so defaultList is never changed and each tap
        // starts from the plain list. On a tap at position 1 it submits flags false, true, false.
        // A position outside 0..2 would leave all three unflagged.
        requireView().findViewById<RecyclerView>(R.id.recView).adapter = OnBoardingOneTitleAdapter(requireContext(), this::onItemClick)
        (requireView().findViewById<RecyclerView>(R.id.recView).adapter as? OnBoardingOneTitleAdapter)?.submitList(defaultList)

        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            trackEvent(EVENT_CLICK_ONBOARDING2_5)
            // The continue tap is tracked before navigation, so it is logged even though this
            // screen then goes away.
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding6Screen())
        }

        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // backTo returns to step four in the existing chain.
            App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding4Screen())
        }
    }

    // Work methods
    private fun onItemClick(position: Int) {
        (requireView().findViewById<RecyclerView>(R.id.recView).adapter as? OnBoardingOneTitleAdapter)?.submitList(
            defaultList.mapIndexed { index, oneTitleItem -> oneTitleItem.copy(isSelected = index == position) }
        )
    }
}
