/*
 * Maps each navigation target to the fragment that Cicerone shows for it. A router is given a
 * screen object and calls getFragment, which builds a new fragment each time. Screens without
 * arguments build their fragment directly. Those carrying an id or a day number keep it until the
 * build and then pass it to the fragment's newInstance. The nested Onboarding1Screen and the
 * top-level one are separate classes, so they never match each other.
 */
package com.app.eye.base

import com.app.eye.groups.about.AboutFragment
import com.app.eye.groups.day_tasks.DayTasksFragment
import com.app.eye.groups.menu.MenuFragment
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
import com.app.eye.groups.onboarding.Onboarding1Fragment
import com.app.eye.groups.onboarding.Onboarding2Fragment
import com.app.eye.groups.premium.PremiumFragment
import com.app.eye.groups.program_details.ProgramDetailsFragment
import com.app.eye.groups.programs.ProgramsFragment
import com.app.eye.groups.settings.SettingsFragment
import com.app.eye.groups.share.ShareFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Screens are told apart by class name, which backTo matches.
 */
object Screens {
    /**
     * The nine steps of the newer onboarding, each building the fragment with the matching number.
     */
    object NewOnBoardingScreens {
        class Onboarding1Screen : SupportAppScreen() { override fun getFragment() = Onboarding1NewFragment() }
        class Onboarding2Screen : SupportAppScreen() { override fun getFragment() = Onboarding2NewFragment() }
        class Onboarding3Screen : SupportAppScreen() { override fun getFragment() = Onboarding3NewFragment() }
        class Onboarding4Screen : SupportAppScreen() { override fun getFragment() = Onboarding4NewFragment() }
        class Onboarding5Screen : SupportAppScreen() { override fun getFragment() = Onboarding5NewFragment() }
        class Onboarding6Screen : SupportAppScreen() { override fun getFragment() = Onboarding6NewFragment() }
        class Onboarding7Screen : SupportAppScreen() { override fun getFragment() = Onboarding7NewFragment() }
        class Onboarding8Screen : SupportAppScreen() { override fun getFragment() = Onboarding8NewFragment() }
        class Onboarding9Screen : SupportAppScreen() { override fun getFragment() = Onboarding9NewFragment() }
    }

    /**
     * Builds NewPremiumFragment rather than an onboarding step, although it sits outside the
     * nested object.
     */
    class Onboarding10Screen : SupportAppScreen() { override fun getFragment() = NewPremiumFragment() }
    /**
     * Older onboarding screens, distinct classes from the nested ones of the same name.
     */
    class Onboarding1Screen : SupportAppScreen() { override fun getFragment() = Onboarding1Fragment() }
    class Onboarding2Screen : SupportAppScreen() { override fun getFragment() = Onboarding2Fragment() }
    class MenuScreen : SupportAppScreen() { override fun getFragment() = MenuFragment() }
    class PremiumScreen : SupportAppScreen() { override fun getFragment() = PremiumFragment() }
    class ProgramsScreen : SupportAppScreen() { override fun getFragment() = ProgramsFragment() }
    class AboutScreen : SupportAppScreen() { override fun getFragment() = AboutFragment() }
    class SettingsScreen : SupportAppScreen() { override fun getFragment() = SettingsFragment() }

    /**
     * programId is held until the router asks for the fragment, so every build of this screen gets
     * the same id.
     */
    class ProgramDetailsScreen(private val programId: Long) : SupportAppScreen() {
        override fun getFragment() = ProgramDetailsFragment.newInstance(programId)
    }

    /**
     * dayId selects the day for the fragment, and dayNumber is the value that DayTasksViewModel
     * later gives to ShareScreen.
     */
    class DayTasksScreen(private val dayId: Long, private val dayNumber: Int) : SupportAppScreen() {
        override fun getFragment() = DayTasksFragment.newInstance(dayId, dayNumber)
    }

    /**
     * Shown in place of a finished day by DayTasksViewModel.dayCompleted, carrying that day's
     * number.
     */
    class ShareScreen(private val dayNumber: Int) : SupportAppScreen() {
        override fun getFragment() = ShareFragment.newInstance(dayNumber)
    }
}
