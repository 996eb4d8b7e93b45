/*
 * Base fragment that reports analytics events through the YandexMetrica library. Subclasses pass
 * their layout id to the constructor. On every resume, the fragment looks up its runtime class
 * name in a static map and, if a name is found, reports that name as an event. Subclasses can
 * override the lookup to supply another name, or return null to skip reporting. They report clicks
 * and purchases by calling trackEvent with the companion constants.
 */
package com.app.eye.utils

import androidx.fragment.app.Fragment
import com.app.eye.groups.new_onboarding.NewPremiumFragment
import com.app.eye.groups.new_onboarding.Onboarding1NewFragment
import com.app.eye.groups.new_onboarding.Onboarding2NewFragment
import com.app.eye.groups.new_onboarding.Onboarding3NewFragment
import com.app.eye.groups.new_onboarding.Onboarding4NewFragment
import com.app.eye.groups.new_onboarding.Onboarding5NewFragment
import com.app.eye.groups.new_onboarding.Onboarding6NewFragment
import com.app.eye.groups.new_onboarding.Onboarding7NewFragment
import com.app.eye.groups.new_onboarding.Onboarding8NewFragment
import com.app.eye.groups.new_onboarding.Onboarding9NewFragment
import com.app.eye.groups.premium.PremiumFragment
import com.app.eye.groups.programs.ProgramsFragment
import com.app.eye.groups.share.ShareFragment
import com.yandex.metrica.YandexMetrica

abstract class AnalyticsFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {

    companion object {
        // Статистика экранов
        val screenNamesMap: Map<String, String> = mapOf(
            Onboarding1NewFragment::class.java.name to "showOnboarding2.1",
            Onboarding2NewFragment::class.java.name to "showOnboarding2.2",
            Onboarding3NewFragment::class.java.name to "showOnboarding2.3",
            Onboarding4NewFragment::class.java.name to "showOnboarding2.4",
            Onboarding5NewFragment::class.java.name to "showOnboarding2.5",
            Onboarding6NewFragment::class.java.name to "showOnboarding2.6",
            Onboarding7NewFragment::class.java.name to "showOnboarding2.7",
            Onboarding8NewFragment::class.java.name to "showOnboarding2.8",
            Onboarding9NewFragment::class.java.name to "showOnboarding2.9",
            NewPremiumFragment::class.java.name to "showVip2",
            PremiumFragment::class.java.name to "showVip1",
            ProgramsFragment::class.java.name to "showProgrammScreen",
            ShareFragment::class.java.name to "ShowFinishScreen",
        )


        /**
         * Event names are passed to trackEvent and reported exactly as written, so editing a
         * string changes the name reported for that event.
         */
        const val EVENT_CLICK_ONBOARDING2_1 = "click\u0421ontinueOnboarding2.1"
        const val EVENT_CLICK_ONBOARDING2_2 = "click\u0421ontinueOnboarding2.2"
        const val EVENT_CLICK_ONBOARDING2_3 = "click\u0421ontinueOnboarding2.3"
        const val EVENT_CLICK_ONBOARDING2_4 = "click\u0421ontinueOnboarding2.4"
        const val EVENT_CLICK_ONBOARDING2_5 = "click\u0421ontinueOnboarding2.5"
        const val EVENT_CLICK_ONBOARDING2_6 = "click\u0421ontinueOnboarding2.6"
        const val EVENT_CLICK_ONBOARDING2_7 = "click\u0421ontinueOnboarding2.7"
        const val EVENT_CLICK_ONBOARDING2_8 = "click\u0421ontinueOnboarding2.8"
        const val EVENT_CLICK_ONBOARDING2_9 = "click\u0421ontinueOnboarding2.9"

        const val EVENT_CLICK_VIP_CONTINUE_1 = "clickContinueVip1"
        const val EVENT_CLICK_VIP_CONTINUE_2 = "clickContinueVip2"

        const val EVENT_PURCHASE_SUCCESS_1 = "purchaseSuccess1"
        const val EVENT_PURCHASE_SUCCESS_2 = "purchaseSuccess2"

        const val EVENT_CLICK_START_DAY = "clickStartDay"
        const val EVENT_CLICK_MENU = "clickMenu"
        const val EVENT_CLICK_BACK = "clickBack"

        const val EVENT_CLICK_OPEN_PROGRAMM = "clickOpenProgramm"
    }

    /**
     * Returns null for any class absent from the map, so trackScreenView then reports nothing; for
     * example, a ProgramsFragment instance yields "showProgrammScreen".
     */
    open fun getAnalyticsScreenName(): String? {
        return screenNamesMap.get(this.javaClass.name)
    }

    /**
     * onResume also runs when the app returns to the foreground or the fragment comes back from
     * the back stack, so a screen view is reported on each of these, not once per creation.
     */
    override fun onResume() {
        super.onResume()
        trackScreenView()
    }

    private fun trackScreenView() {
        getAnalyticsScreenName()?.let { screenName ->
            YandexMetrica.reportEvent(screenName)
        }
    }

    /**
     * Reports the given string unchanged, without checking it against the constants.
     */
    fun trackEvent(event: String) {
        YandexMetrica.reportEvent(event)
    }
}
