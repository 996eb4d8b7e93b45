/*
 * Drives the day screen from start to end. menu() opens the programs list, then Start is pressed
 * on the first program and on its first day's card, and the tests watch the player, the task
 * counter and the screen that follows. The tests cover two videos playing in turn and leading to
 * the congratulations screen with the stored completed day. They also cover an unreachable video
 * server reported by a toast, and playback resuming after the premium screen is opened and closed.
 */
package com.app.eye

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.app.eye.base.App
import com.app.eye.groups.day_tasks.DayTasksFragment
import com.app.eye.groups.main.MainActivity
import com.app.eye.groups.share.ShareFragment
import java.io.File
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DayTasksTest {
    /** Programs, then the first program, then Start on its first (free) day. */
    private fun startFirstDay(beforeStart: () -> Unit = {}): MainActivity {
        val activity = menu()
        // Runs after the menu has loaded but before the day starts, so a change made here is in
        // place before the first video is requested.
        beforeStart()
        activity.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.startBtn).performClick()
        // The day cards live in ViewPager2's inner RecyclerView at child 0, which needs this pause
        // to bind its first card.
        Host.run(500)
        (activity.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.startBtn).performClick()
        Host.run(300)
        return activity
    }

    /**
     * Enabled states of back and forward, in that order.
     */
    private fun MainActivity.enabled() = listOf(findViewById<View>(R.id.backBtn).isEnabled, findViewById<View>(R.id.forwardBtn).isEnabled)

    @Test
    fun videosPlayInTurnThenTheDayIsDone() {
        val activity = startFirstDay()
        Host.run(3000) { activity.text(R.id.progress) == "1/2" }
        assertEquals("Blinking", activity.text(R.id.taskTitle))
        // On the first of two tasks only forward is enabled, and on the last only back.
        assertEquals(listOf(false, true), activity.enabled())
        val player = (activity.inner as DayTasksFragment).player
        // The countdown before each task must finish before playback starts, hence the long limit.
        Host.run(6000) { player.isPlaying }
        activity.click(R.id.playBtn)
        assertFalse(player.isPlaying)
        activity.click(R.id.playBtn)
        assertTrue(player.isPlaying)
        Host.run(15000) { activity.text(R.id.progress) == "2/2" }
        assertEquals("Palming", activity.text(R.id.taskTitle))
        assertEquals(listOf(true, false), activity.enabled())

        Host.run(15000) { activity.inner is ShareFragment }
        assertEquals("Day 1 is done", activity.text(R.id.congratsSubtitle))
        Host.run(500)
        // Once the day is stored, completed_days_ids in filesDir holds the first day's id.
        assertEquals("1", File(App.INSTANCE.filesDir, "completed_days_ids").readText().trim())
        activity.click(R.id.backToProgramsBtn)
        // The program's card now counts one of its three days as done.
        assertEquals("1/3", (activity.findViewById<RecyclerView>(R.id.recycler)).findViewHolderForAdapterPosition(0)!!.itemView.let {
            it.findViewById<android.widget.TextView>(R.id.progress).text.toString()
        })
    }

    @Test
    fun unreachableServerAsksToCheckTheConnection() {
        // The port of a socket that was opened and closed at once, so connections through the
        // proxy are refused.
        startFirstDay { System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString()) }
        Host.run(20000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videosPlayAgainAfterThePremiumScreenIsClosed() {
        val activity = startFirstDay()
        Host.run(3000) { activity.text(R.id.progress) == "1/2" }
        activity.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).findViewById<View>(R.id.premiumBtn).performClick()
        Host.run(1500)
        activity.click(R.id.closeBtn)
        val player = (activity.inner as DayTasksFragment).player
        Host.run(6000) { player.isPlaying }
        assertTrue(player.isPlaying)
        assertEquals("1/2", activity.text(R.id.progress))
    }
}
