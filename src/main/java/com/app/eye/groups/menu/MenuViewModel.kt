/*
 * Routes drawer selections for the menu screen. Screen items replace the current container content
 * through the app's Cicerone router and log an analytics event, while external-page items call
 * back into the given MenuFragment. The programs screen is requested as the initial content when
 * the view model is created. The premium button uses the separate outer router with navigateTo,
 * pushing onto that router's stack instead of replacing the container content.
 */
package com.app.eye.groups.menu

import androidx.lifecycle.ViewModel
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class MenuViewModel: ViewModel() {

    /**
     * Runs once per view model instance, so a configuration change that keeps the view model does
     * not reset the container to the programs screen.
     */
    init{
        App.INSTANCE.cicerone.router.replaceScreen(Screens.ProgramsScreen())
    }
    private val _openPrivacy = MutableSharedFlow<Unit>()
    val openPrivacy = _openPrivacy.asSharedFlow()
    /**
     * Returns true for the five handled ids, which closes the drawer and marks the item selected,
     * and false for any other id. The fragment is passed in so the page items can start an
     * activity from it.
     */
    fun navigationItemSelected(itemId: Int, view: MenuFragment) : Boolean {
        return when(itemId)
        {
            R.id.about -> {
                App.INSTANCE.cicerone.router.replaceScreen(Screens.AboutScreen())
                Amplitude.getInstance().logEvent("clickAboutTheMethod")
                true
            }
            R.id.home -> {
                App.INSTANCE.cicerone.router.replaceScreen(Screens.ProgramsScreen())
                Amplitude.getInstance().logEvent("clickHome")
                true
            }
            R.id.settings -> {
                Amplitude.getInstance().logEvent("clicksetting")
                App.INSTANCE.cicerone.router.replaceScreen(Screens.SettingsScreen())
                true
            }
            R.id.support -> {
                view.openSupportPage()
                Amplitude.getInstance().logEvent("clickSupport")
                true
            }
            R.id.privacy -> {
                view.openPrivacyPage()
                Amplitude.getInstance().logEvent("clickPrivacy")
                true
            }
            else->false
        }
    }

    fun premiumBtnClicked(){
        App.INSTANCE.outerCicerone.router.navigateTo(Screens.PremiumScreen())
    }

    fun onCreate() {
    }
}
