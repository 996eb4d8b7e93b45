/*
 * Shows the first onboarding screen. On view creation it lets content lay out behind a transparent
 * status bar, switches both system bars to the light appearance, and wires the continue button to
 * log an analytics event and open the second screen through the outer router. Each resume also
 * logs a screen-view event to Amplitude. The window helpers reach the window through
 * activity?.window.
 */
package com.app.eye.groups.new_onboarding

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.utils.AnalyticsFragment
import com.google.android.material.button.MaterialButton

class Onboarding1NewFragment : AnalyticsFragment(R.layout.new_onboarding1) {
    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showNewOnbording1")
    }

    /**
     * FLAG_TRANSLUCENT_STATUS is set and then cleared. What remains are the layout flags, which
     * let content extend behind the status bar, and the transparent status bar color.
     */
    private fun setWindowTransparent() {
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        activity?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        activity?.window?.statusBarColor = Color.TRANSPARENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setWindowTransparent()
        // This must run after setWindowTransparent. Below API 30 it ORs the light flags into
        // systemUiVisibility, which keeps the fullscreen layout bits just written; in the reverse
        // order, that assignment would wipe the light flags.
        setDefaultSystemBar()
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            // The event is tracked first, then navigateTo puts Onboarding2Screen on top of this
            // screen in the router's chain.
            trackEvent(EVENT_CLICK_ONBOARDING2_1)
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding2Screen())
        }
    }

    /**
     * Reads the window's attributes, ORs bits in when on is true or masks them out with bits.inv()
     * otherwise, then writes the attributes back so the window applies them.
     */
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val window = activity?.window
        val layoutParams = window?.attributes
        if (on) {
            layoutParams?.flags = layoutParams?.flags?.or(bits)!!
        } else {
            layoutParams?.flags = layoutParams?.flags?.and(bits.inv())!!
        }
        window?.attributes = layoutParams
    }

    fun setDefaultSystemBar() {
        activity?.window?.decorView?.setLightStatusBar()
        activity?.window?.decorView?.setLightNavigationBar()
        val color = ContextCompat.getColor(requireContext(), android.R.color.transparent)
        activity?.window?.statusBarColor = color
    }


    /**
     * On API 30 and up, the second argument to setSystemBarsAppearance is a mask, so only the
     * light-status-bar bit is set or cleared. Older versions toggle
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR in systemUiVisibility. A light appearance means dark icons
     * suited to a light background.
     */
    private fun View.setLightStatusBar(value: Boolean = true) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowInsetsController?.setSystemBarsAppearance(
                if (value) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            if (value) {
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                systemUiVisibility = systemUiVisibility.and(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
            }
        }
    }

    /**
     * Follows the same pattern for the navigation bar, but below API 26 nothing changes, because
     * the light-navigation-bar flag does not exist there.
     */
    private fun View.setLightNavigationBar(value: Boolean = true) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowInsetsController?.setSystemBarsAppearance(
                if (value) WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (value) {
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                systemUiVisibility = systemUiVisibility.and(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv())
            }
        }
    }

}
