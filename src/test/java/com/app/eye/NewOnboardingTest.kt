/*
 * Runs the nine-step new onboarding on a first launch. It covers text entry, single-choice buttons
 * and lists, going back, a timed progress screen and the offer at the end. Two more tests cover
 * lifecycle edge cases: the name screen paused and resumed without being stopped, and leaving the
 * progress screen before its timer ends.
 */
package com.app.eye

import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.app.eye.groups.new_onboarding.NewPremiumFragment
import com.app.eye.groups.new_onboarding.Onboarding2NewFragment
import com.app.eye.groups.new_onboarding.Onboarding3NewFragment
import com.app.eye.groups.new_onboarding.Onboarding4NewFragment
import com.app.eye.groups.new_onboarding.Onboarding7NewFragment
import com.app.eye.groups.new_onboarding.Onboarding8NewFragment
import com.app.eye.groups.new_onboarding.Onboarding9NewFragment
import com.app.eye.groups.main.MainActivity
import com.app.eye.base.App
import com.app.eye.base.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class NewOnboardingTest {
    /**
     * Positions of laid-out rows whose root view is selected; childCount counts only rows
     * currently attached.
     */
    private fun MainActivity.selected(list: Int) = findViewById<RecyclerView>(list).let { rec ->
        (0 until rec.childCount).filter { rec.getChildAt(it).findViewById<android.view.View>(R.id.root).isSelected }
    }

    /**
     * Taps a whole row of R.id.recView.
     */
    private fun MainActivity.pick(position: Int) {
        findViewById<RecyclerView>(R.id.recView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Host.run(300)
    }

    @Test
    fun screensOneToNineLeadToTheOffer() {
        val activity = Host.launch()
        activity.click(R.id.continueBtn)
        assertTrue(activity.screen is Onboarding2NewFragment)
        activity.findViewById<EditText>(R.id.nameEdit).setText("Ann")
        activity.click(R.id.continueBtn)

        assertTrue(activity.screen is Onboarding3NewFragment)
        // The later choice replaces the earlier one, so only myopia ends up selected.
        activity.click(R.id.good)
        activity.click(R.id.myopia)
        assertEquals(listOf(false, false, false, true, false),
            listOf(R.id.good, R.id.worse, R.id.farsightedness, R.id.myopia, R.id.doNotKnow).map { activity.findViewById<android.view.View>(it).isSelected })
        activity.click(R.id.continueBtn)

        assertTrue(activity.screen is Onboarding4NewFragment)
        // Index 3 of all visible texts in the list, collected depth-first by Host.texts.
        assertEquals("I do light exercise", Host.texts(activity.findViewById(R.id.recView))[3])
        activity.pick(2)
        assertEquals(listOf(2), activity.selected(R.id.recView))
        activity.click(R.id.backBtn)
        assertTrue(activity.screen is Onboarding3NewFragment)
        // Two continues lead from screen three past screen four to the next list screen.
        activity.click(R.id.continueBtn)
        activity.click(R.id.continueBtn)

        activity.pick(1)
        assertEquals(listOf(1), activity.selected(R.id.recView))
        activity.click(R.id.continueBtn)
        // This screen is passed without making a choice.
        activity.click(R.id.continueBtn)
        activity.pick(3)
        assertEquals(listOf(3), activity.selected(R.id.recView))
        activity.click(R.id.continueBtn)

        assertTrue(activity.screen is Onboarding8NewFragment)
        // Read straight away; only the range is checked, because the value depends on timing.
        assertTrue(activity.text(R.id.percents).removeSuffix("%").toInt() in 0..100)
        // Screen eight moves on by itself within 5 s.
        Host.run(5000) { activity.screen is Onboarding9NewFragment }
        assertTrue(activity.screen is Onboarding9NewFragment)
        activity.click(R.id.continueBtn)
        assertTrue(activity.screen is NewPremiumFragment)
    }

    @Test
    fun screenTwoPausedWithoutStoppingThenLeft() {
        val activity = Host.launch()
        activity.click(R.id.continueBtn)
        val two = activity.screen!!
        // Paused and resumed without being stopped, as under a dialog
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED)) {
            // commitNow caps the fragment at each state in turn, pausing it and then resuming it
            // while it stays started.
            activity.supportFragmentManager.beginTransaction().setMaxLifecycle(two, state).commitNow()
        }
        activity.click(R.id.continueBtn)
        // Forces a layout pass on screen three before the check.
        activity.findViewById<android.view.View>(R.id.good).requestLayout()
        Host.run(300)
        assertTrue(activity.screen is Onboarding3NewFragment)
    }

    @Test
    fun backFromScreenEightWhileItsProgressRuns() {
        // Frames follow the looper clock, so the progress takes its 5.1 s.
        ShadowChoreographer.setPaused(true)
        val activity = Host.launch()
        // Jumps straight to step seven instead of going through the earlier steps.
        App.INSTANCE.outerCicerone.router.navigateTo(Screens.NewOnBoardingScreens.Onboarding7Screen())
        Host.run(300)
        activity.click(R.id.continueBtn)
        assertTrue(activity.screen is Onboarding8NewFragment)
        Host.run(1000)
        // Back after about a second, well before the progress finishes.
        activity.click(R.id.backBtn)
        // The wait outlasts the whole progress, so the check shows that no automatic advance
        // happened after back.
        Host.run(7000)
        assertTrue(activity.screen is Onboarding7NewFragment)
    }
}
