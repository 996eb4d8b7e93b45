/*
 * Shows onboarding screen 2, logs its display and each radio choice to Amplitude, and on continue
 * replaces the navigation stack based on the subscription state.
 */
package com.app.eye.groups.onboarding

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.logic.SubscriptionManager
import com.google.android.material.button.MaterialButton

import org.json.JSONObject

class Onboarding2Fragment : Fragment(R.layout.onboarding2) {

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showOnbording2")
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            // Only a true value counts as subscribed; false, or a null value not yet posted, sends
            // the user to the menu with the premium screen chained on top.
            if(SubscriptionManager.subscriptionStatusLD.value == true)
                App.INSTANCE.outerCicerone.router.newRootScreen(Screens.MenuScreen())
            else
                App.INSTANCE.outerCicerone.router.newRootChain(Screens.MenuScreen(), Screens.PremiumScreen())
        }

        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { radioGroup, checkedId ->
            Amplitude.getInstance().logEvent("Onbording2chooseQuestion",
            JSONObject().put("chosenItem", radioGroup.children.indexOfFirst { it.id==checkedId }))
        }
    }
}
