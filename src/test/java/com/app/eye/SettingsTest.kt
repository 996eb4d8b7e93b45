/*
 * Robolectric test of the settings screen. It shows the stored reminder switch and time, and
 * stores a time picked in the dialog and the switch state in App.INSTANCE.prefs. It dims the time
 * row when reminders are off and formats the time by the system 12/24-hour setting.
 */
package com.app.eye

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.provider.Settings
import android.widget.TextView
import com.app.eye.base.App
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun reminderSwitchAndTimeAreShownAndStored() {
        // Forcing the 24-hour format makes the default time read 19:00.
        Settings.System.putString(App.INSTANCE.contentResolver, Settings.System.TIME_12_24, "24")
        val activity = menu()
        activity.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.settings, 0)
        Host.run(300)
        val switch = activity.findViewById<SwitchMaterial>(R.id.reminderSwitch)
        assertTrue(switch.isChecked)
        assertEquals("19:00", activity.text(R.id.timeValue))

        activity.click(R.id.timeSettings)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(8, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.run(300)
        assertEquals("08:05", activity.text(R.id.timeValue))
        // The picked time is stored as separate hour and minute ints.
        assertEquals(listOf(8, 5), listOf(App.INSTANCE.prefs.getInt("remider_hours", 0), App.INSTANCE.prefs.getInt("reminder_mininutes", 0)))

        switch.performClick()
        Host.run(300)
        assertFalse(App.INSTANCE.prefs.getBoolean("remider_enabled", true))
        assertEquals(0.4f, activity.findViewById<TextView>(R.id.timeSettings).alpha)

        // After switching to the 12-hour format, going home and reopening settings rebuilds the
        // screen. It must now show 08:05 AM and keep the switch off, both read back from storage.
        Settings.System.putString(App.INSTANCE.contentResolver, Settings.System.TIME_12_24, "12")
        activity.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.home, 0)
        activity.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.settings, 0)
        Host.run(300)
        assertEquals("08:05 AM", activity.text(R.id.timeValue))
        assertFalse(activity.findViewById<SwitchMaterial>(R.id.reminderSwitch).isChecked)
    }
}
