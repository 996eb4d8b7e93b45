/*
 * Runs the second onboarding screen, which holds the name field. A global layout listener measures
 * how much of the window the keyboard covers and scrolls the page to its end when the keyboard
 * opens. The listener is attached to the name field's view tree in onResume and detached in
 * onPause. isKeyboardShowing keeps the last state, so only changes call
 * onKeyboardVisibilityChanged. The buttons either log an event and go on to the third screen or go
 * back to the first.
 */
package com.app.eye.groups.new_onboarding

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.utils.AnalyticsFragment
import com.app.eye.utils.hideKeyboard
import com.google.android.material.button.MaterialButton

class Onboarding2NewFragment : AnalyticsFragment(R.layout.new_onboarding2) {
    var isKeyboardShowing = false
    /**
     * Runs on every layout pass. The visible display frame excludes the area the keyboard covers,
     * so its bottom rises when the keyboard opens.
     */
    var listener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (requireView().findViewById<NestedScrollView>(R.id.root) == null) return@OnGlobalLayoutListener
        val r = Rect()
        requireView().findViewById<NestedScrollView>(R.id.root)?.getWindowVisibleDisplayFrame(r)
        val screenHeight: Int =
            requireView().findViewById<NestedScrollView>(R.id.root).rootView.height

        // Example: a root view 2000 px tall with the visible frame ending at 1200 gives 800, above
        // the threshold of 300 (15%), so the keyboard counts as shown.
        val keypadHeight = screenHeight - r.bottom
        if (keypadHeight > screenHeight * 0.15) {
            if(!isKeyboardShowing) {
                isKeyboardShowing = true
                onKeyboardVisibilityChanged(true)
            }
        } else {
            if(isKeyboardShowing) {
                isKeyboardShowing = false
                onKeyboardVisibilityChanged(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showNewOnbording2")
        // Paired with the removal in onPause, so the listener does not outlive the visible
        // fragment.
        requireView().findViewById<EditText>(R.id.nameEdit).viewTreeObserver.addOnGlobalLayoutListener(
            listener
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideKeyboard()
        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            trackEvent(EVENT_CLICK_ONBOARDING2_2)
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding3Screen())
        }
        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // backTo returns to Onboarding1Screen in the router's chain and drops the screens
            // above it.
            App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding1Screen())
        }

    }

    private fun onKeyboardVisibilityChanged(opened: Boolean) {
        if(opened) {
            // 10000 is a large offset. NestedScrollView clamps scrolling to its content range, so
            // this brings the bottom of the page into view above the keyboard.
            requireView().findViewById<NestedScrollView>(R.id.root).scrollBy(0, 10000)
        }
    }

    override fun onPause() {
        // The same listener instance that onResume added must be passed here; otherwise nothing is
        // removed.
        requireView().findViewById<EditText>(R.id.nameEdit).viewTreeObserver.removeOnGlobalLayoutListener(
            listener
        )
        super.onPause()
    }
}
