/*
 * Chooses the start screen once, when the view model is first created: onboarding on a first
 * launch, otherwise the menu or Onboarding10Screen.
 */
package com.app.eye.groups.main

import androidx.lifecycle.ViewModel
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.logic.SubscriptionManager

class MainViewModel : ViewModel() {

    init {
        if (App.INSTANCE.isFirstLaunch) {
            App.INSTANCE.outerCicerone.router.replaceScreen(Screens.NewOnBoardingScreens.Onboarding1Screen())
        } else {
            // A null status counts as not subscribed and leads to Onboarding10Screen.
            if (SubscriptionManager.subscriptionStatusLD.value == true) {
                App.INSTANCE.outerCicerone.router.replaceScreen(Screens.MenuScreen())
            } else {
                App.INSTANCE.outerCicerone.router.replaceScreen(Screens.Onboarding10Screen())
            }
        }
    }

    fun onCreate() {

    }

}
