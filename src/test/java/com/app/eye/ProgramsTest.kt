/*
 * Robolectric tests of the program list and of one program's day list. Rows come from the
 * configuration with their progress. A free day opens its tasks, while a locked day and both
 * premium buttons open the premium screen. A free day opens exactly once per tap, whether its ad
 * shows or fails. The private extensions read rows that are already bound, so rows must be laid
 * out before they are read.
 */
package com.app.eye

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.eye.base.App
import com.app.eye.groups.day_tasks.DayTasksFragment
import com.app.eye.groups.main.MainActivity
import com.app.eye.groups.premium.PremiumFragment
import com.app.eye.groups.program_details.ProgramDetailsFragment
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgramsTest {
    /**
     * Throws instead of returning null when no holder is bound at that position, for example when
     * the row is off screen.
     */
    private fun RecyclerView.item(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * ViewPager2 keeps its pages in a RecyclerView as its first child, and this cast relies on
     * that library layout.
     */
    private fun MainActivity.day(position: Int) =
        (findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView).item(position)

    @Test
    fun programsFromConfigurationWithProgress() {
        val activity = menu()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // Three programs are expected, and the first shows 0/3: no day done out of three.
        assertEquals(3, recycler.adapter!!.itemCount)
        val first = recycler.item(0)
        assertEquals(listOf("Relaxation", "Rest tired eyes after screen work", "0/3"),
            listOf(R.id.title, R.id.description, R.id.progress).map { first.text(it) })
        assertNotNull(first.findViewById<ImageView>(R.id.logo).drawable)
        recycler.item(1).findViewById<View>(R.id.startBtn).performClick()
        Host.run(300)
        // Positions are zero-based, so tapping the second row's start opens details for the
        // program with id 2.
        assertEquals(2L, requireNotNull(activity.inner as ProgramDetailsFragment).id)
    }

    @Test
    fun daysOfAProgramOpenTasksWhenFreeElsePremium() {
        val activity = menu()
        activity.findViewById<RecyclerView>(R.id.recycler).item(0).findViewById<View>(R.id.startBtn).performClick()
        Host.run(500)
        val first = activity.day(0)
        // The first day's date is the install date plus one calendar day, formatted as the row
        // formats it in the default locale.
        val date = Calendar.getInstance().apply { timeInMillis = App.INSTANCE.installDate; add(Calendar.DAY_OF_YEAR, 1) }
        assertEquals(listOf("1", "Warm-up", "3 minutes • 2 tasks", SimpleDateFormat("dd MMMM", Locale.getDefault()).format(date.time)),
            listOf(R.id.dayNumber, R.id.title, R.id.description, R.id.date).map { first.text(it) })
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.free).visibility)
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.completedImage).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.premiumBanner).visibility)
        // Position 2, the third day, is expected to be locked, so its free tag is gone.
        val locked = activity.day(2)
        assertEquals(View.GONE, locked.findViewById<View>(R.id.free).visibility)

        // Each of the three ways in (the locked day, unlockBtn and removeBtn) must open the
        // premium screen. Back returns to the days each time so that the next click lands on the
        // details screen.
        locked.findViewById<View>(R.id.startBtn).performClick()
        Host.run(300)
        assertTrue(activity.screen is PremiumFragment)
        activity.onBackPressed()
        Host.run(300)
        activity.click(R.id.unlockBtn)
        assertTrue(activity.screen is PremiumFragment)
        activity.onBackPressed()
        Host.run(300)
        activity.click(R.id.removeBtn)
        assertTrue(activity.screen is PremiumFragment)
        activity.onBackPressed()
        Host.run(300)

        activity.day(0).findViewById<View>(R.id.startBtn).performClick()
        Host.run(300)
        assertTrue(activity.inner is DayTasksFragment)
    }

    @Test
    fun aFreeDayOpensOnceWhetherItsAdShowsOrNot() {
        val activity = menu()
        activity.findViewById<RecyclerView>(R.id.recycler).item(0).findViewById<View>(R.id.startBtn).performClick()
        Host.run(1500)
        // First the held ad has expired and fails to show; then a fresh one shows while offline,
        // so the next one fails to load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        // The same tap runs twice, online and then offline. Each pass asserts that the tasks
        // opened and that a single back returns to the details screen, which proves only one
        // screen was pushed.
        for (online in listOf(true, false)) {
            if (!online) shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            activity.day(0).findViewById<View>(R.id.startBtn).performClick()
            Host.run(1500)
            assertTrue(activity.inner is DayTasksFragment)
            activity.onBackPressed()
            Host.run(1500)
            assertTrue(activity.inner is ProgramDetailsFragment)
        }
    }
}
