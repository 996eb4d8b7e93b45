/*
 * Shows the first onboarding screen, logging a display event to Amplitude on each resume.
 */
package com.app.eye.groups.onboarding

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.google.android.material.button.MaterialButton

class Onboarding1Fragment : Fragment(R.layout.onboarding1) {

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showOnbording1")

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            // navigateTo pushes screen 2 on top of this one, so going back from there returns
            // here.
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.Onboarding2Screen())
        }
    }
}
