/*
 * Robolectric tests of the congratulations screen shown after a finished day. Sharing to an absent
 * app shows a toast. Sharing to a present one starts ACTION_SEND with a saved PNG passed through
 * the app's content provider. The two buttons leave for programs or settings. The second test
 * leaves while a share is under way and checks that no thread throws.
 */
package com.app.eye

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.groups.menu.MenuFragment
import com.app.eye.groups.programs.ProgramsFragment
import com.app.eye.groups.settings.SettingsFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @Test
    fun congratulationsShareTheCupAndLeave() {
        val activity = menu()
        // Day tasks are pushed first and then replaced by the share screen, as happens after
        // finishing day 3.
        App.INSTANCE.cicerone.router.navigateTo(Screens.DayTasksScreen(3, 3))
        Host.run(300)
        App.INSTANCE.cicerone.router.replaceScreen(Screens.ShareScreen(3))
        Host.run(300)
        assertEquals("Day 3 is done", activity.text(R.id.congratsSubtitle))

        // With checkActivities(true), starting an activity that nothing resolves throws, so the
        // first share target counts as missing.
        shadowOf(App.INSTANCE).checkActivities(true)
        activity.click(R.id.instagramShare)
        Host.run(2000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("App not found", ShadowToast.getTextOfLatestToast())

        val facebook = ComponentName("com.facebook.katana", "com.facebook.Share")
        // Registering an activity that accepts image sends makes the second share target
        // resolvable.
        shadowOf(activity.packageManager).addActivityIfNotPresent(facebook)
        shadowOf(activity.packageManager).addIntentFilterForActivity(facebook,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
        activity.click(R.id.facebookShare)
        var shared: Intent? = null
        // The intent is kept inside the wait because nextStartedActivity removes it from the
        // queue.
        Host.run(2000) { shadowOf(activity).nextStartedActivity?.also { shared = it } != null }
        assertEquals("com.facebook.katana", shared!!.`package`)
        val uri = shared!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.app.eye.provider", uri.authority)
        // The uri's last segment names the file in the external pictures folder; the name begins
        // with cup, then the day number. Its first four bytes must match the PNG header.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
        assertTrue(file.name.startsWith("cup3_"))
        val png = file.inputStream().use { it.readNBytes(4) }
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png)

        activity.click(R.id.backToProgramsBtn)
        assertTrue(activity.inner is ProgramsFragment)
        App.INSTANCE.cicerone.router.navigateTo(Screens.ShareScreen(1))
        Host.run(300)
        activity.click(R.id.notificationSettingsBtn)
        assertTrue(activity.inner is SettingsFragment)
        // Leaving for settings must leave no entries on the menu's child back stack.
        assertEquals(0, (activity.screen as MenuFragment).childFragmentManager.backStackEntryCount)
    }

    @Test
    fun leftWhileTheShareIsUnderWay() {
        val activity = menu()
        App.INSTANCE.cicerone.router.navigateTo(Screens.ShareScreen(2))
        Host.run(300)
        val errors = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The default handler collects exceptions from threads still sharing. It is restored in
        // finally so that what runs later is unaffected.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        try {
            activity.findViewById<android.view.View>(R.id.instagramShare).performClick()
            activity.click(R.id.backToProgramsBtn)
            Host.run(2000)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), errors)
        assertTrue(activity.inner is ProgramsFragment)
    }
}
