/*
 * Robolectric test that the daily reminder alarm follows the stored reminder settings. It also
 * checks that the receiver posts a notification only while reminders are on, and that tapping it
 * starts MainActivity and records the menu-notification event. The alarm and notification shadows
 * are fetched fresh through getters on each use.
 */
package com.app.eye

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.app.eye.base.App
import com.app.eye.groups.main.MainActivity
import com.app.eye.groups.reminder.ReminderBroadcastReceiver
import com.app.eye.logic.SettingsManager
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val alarms get() = shadowOf(App.INSTANCE.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(App.INSTANCE.getSystemService(NotificationManager::class.java))

    /** Sets the reminder time that many minutes from now and returns how far off the alarm is. */
    private fun alarmInMinutesFor(minutesFromNow: Int): Long {
        val at = Calendar.getInstance().apply { add(Calendar.MINUTE, minutesFromNow) }
        SettingsManager.setState(SettingsManager.getStateLD().value!!.copy(hours = at.get(Calendar.HOUR_OF_DAY), minutes = at.get(Calendar.MINUTE)))
        val alarm = alarms.peekNextScheduledAlarm()!!
        // A one-day interval means the alarm repeats daily.
        assertEquals(TimeUnit.DAYS.toMillis(1), alarm.interval)
        // Minutes are truncated. The seconds are dropped when only hours and minutes are set, so a
        // time set 90 minutes ahead can read 88 or 89.
        return TimeUnit.MILLISECONDS.toMinutes(alarm.triggerAtTime - System.currentTimeMillis())
    }

    @Test
    fun dailyAlarmFollowsTheSettingsAndOpensTheApp() {
        val first = Calendar.getInstance().apply { timeInMillis = alarms.peekNextScheduledAlarm()!!.triggerAtTime }
        // On a fresh start, the alarm is already set for 19:00.
        assertEquals(listOf(19, 0), listOf(first.get(Calendar.HOUR_OF_DAY), first.get(Calendar.MINUTE)))
        assertTrue(alarmInMinutesFor(90) in 88..90)
        // A time 90 minutes ago has already passed today, so the alarm rolls to tomorrow: 24 hours
        // minus 90 minutes is 22.5 hours, inside 22 to 23 hours.
        assertTrue(alarmInMinutesFor(-90) in 22 * 60L..23 * 60L)

        SettingsManager.setState(SettingsManager.getStateLD().value!!.copy(reminderEnabled = false))
        // Turning reminders off cancels the alarm, and the receiver then posts nothing.
        assertNull(alarms.peekNextScheduledAlarm())
        ReminderBroadcastReceiver().onReceive(App.INSTANCE, Intent())
        assertEquals(0, notifications.allNotifications.size)

        SettingsManager.setState(SettingsManager.getStateLD().value!!.copy(reminderEnabled = true))
        ReminderBroadcastReceiver().onReceive(App.INSTANCE, Intent())
        val notification = shadowOf(notifications.allNotifications.single())
        assertEquals("Reminders", notification.contentTitle)
        assertEquals("Time for your eye exercises", notification.contentText)

        val intent = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        Host.events
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Launching with the notification's saved intent must record the menu-notification click
        // event.
        Host.run(1000) { "clickMenuNatification" in Host.events }
        assertTrue("clickMenuNatification" in Host.events)
    }
}
