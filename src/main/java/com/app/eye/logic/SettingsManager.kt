/*
 * Keeps the reminder settings in app preferences and shares them as LiveData. The first getStateLD
 * call reads stored values into stateLD. setState updates that LiveData first and then writes the
 * same values back, so observers and storage stay in step.
 */
package com.app.eye.logic

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.eye.base.App
import com.app.eye.logic.models.SettingsState

object SettingsManager {
    private const val REMINDER_ENABLED_KEY = "remider_enabled"
    private const val REMINDER_HOURS_KEY = "remider_hours"
    const val REMINDER_MINUTES_KEY = "reminder_mininutes"

    private val stateLD = MutableLiveData<SettingsState>()

    private fun loadState() {
        val p = App.INSTANCE.prefs
        // When nothing is stored yet, the defaults are: reminder on, at 19:00.
        val state = SettingsState(
            p.getBoolean(REMINDER_ENABLED_KEY, true),
            p.getInt(REMINDER_HOURS_KEY, 19),
            p.getInt(REMINDER_MINUTES_KEY, 0)
        )
        stateLD.value = state
    }

    private fun saveState(state: SettingsState) {
        val p = App.INSTANCE.prefs
        p.edit {
            putBoolean(REMINDER_ENABLED_KEY, state.reminderEnabled)
            putInt(REMINDER_HOURS_KEY, state.hours)
            putInt(REMINDER_MINUTES_KEY, state.minutes)
        }
    }

    fun getStateLD(): LiveData<SettingsState> {
        // Loads only while the LiveData is empty. After a load or a setState, the held state is
        // returned as is.
        if (stateLD.value == null) {
            loadState()
        }
        return stateLD
    }

    fun setState(state: SettingsState) {
        stateLD.value = state
        saveState(state)
    }
}
