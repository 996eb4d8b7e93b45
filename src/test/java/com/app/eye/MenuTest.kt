/*
 * Exercises the menu: the drawer, its items and the toolbar that follows the inner screen. One
 * test goes from Programs through the drawer to Settings and the two link items. It then goes back
 * home, into a program's details and back out, checking the toolbar title and back arrow at each
 * step. The other test opens About.
 */
package com.app.eye

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.eye.groups.about.AboutFragment
import com.app.eye.groups.main.MainActivity
import com.app.eye.groups.program_details.ProgramDetailsFragment
import com.app.eye.groups.programs.ProgramsFragment
import com.app.eye.groups.settings.SettingsFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * Selects a drawer item as a tap would, then lets navigation settle.
     */
    private fun MainActivity.choose(item: Int) {
        findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(item, 0)
        Host.run(300)
    }

    @Test
    fun drawerToolbarAndBack() {
        val activity = menu()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(activity.inner is ProgramsFragment)
        assertEquals("Programs", activity.text(R.id.toolbarTitle))
        // A root screen shows no back arrow.
        assertNull(toolbar.navigationIcon)
        assertEquals(View.VISIBLE, activity.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).findViewById<View>(R.id.premiumBtn).visibility)

        // The host draws no frames, so the drawer only starts to slide open.
        var opening = false
        activity.findViewById<DrawerLayout>(R.id.drawer).addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                opening = newState == DrawerLayout.STATE_SETTLING
            }
        })
        toolbar.menu.performIdentifierAction(R.id.menu, 0)
        assertTrue(opening)
        activity.choose(R.id.settings)
        assertTrue(activity.inner is SettingsFragment)
        assertEquals("Settings", activity.text(R.id.toolbarTitle))
        activity.choose(R.id.support)
        // A link item starts an activity, and only the data of its intent is compared.
        assertEquals("http://vendor.example/en/gymnastics-for-the-eyes-privacy-policy/", shadowOf(activity).nextStartedActivity.dataString)
        activity.choose(R.id.privacy)
        assertEquals("https://vendor.example/gymnastics-for-the-eyes-privacy-policy/", shadowOf(activity).nextStartedActivity.dataString)

        activity.choose(R.id.home)
        activity.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.startBtn).performClick()
        Host.run(300)
        assertTrue(activity.inner is ProgramDetailsFragment)
        assertEquals("Program 1", activity.text(R.id.toolbarTitle))
        // The details screen shows a back arrow, so the toolbar now has a navigation icon.
        assertNotNull(toolbar.navigationIcon)
        // Back removes the details, and on resume the Programs screen restores its title and takes
        // away the arrow.
        activity.onBackPressed()
        Host.run(300)
        assertTrue(activity.inner is ProgramsFragment)
        assertEquals("Programs", activity.text(R.id.toolbarTitle))
        assertNull(toolbar.navigationIcon)
    }

    @Test
    fun aboutItemOpensAboutScreen() {
        val activity = menu()
        activity.choose(R.id.about)
        assertTrue(activity.inner is AboutFragment)
        assertEquals("About", activity.text(R.id.toolbarTitle))
    }
}
