/*
 * Forwards settings-screen events to SettingsManager as modified copies of the current state and
 * exposes SettingsManager's LiveData to the fragment.
 */
package com.app.eye.groups.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.app.eye.logic.SettingsManager
import com.app.eye.logic.models.SettingsState

class SettingsViewModel : ViewModel() {
    fun switchToggled(checked: Boolean) {
        val stateValue = SettingsManager.getStateLD().value ?: return
        // A state is written only when the switch actually differs from the stored flag.
        if (checked != stateValue.reminderEnabled)
            SettingsManager.setState(
                stateValue.copy(reminderEnabled = !stateValue.reminderEnabled))
    }

    fun timeInstalled(hours: Int, minutes: Int) {
        // If no state has loaded yet, the picked time is dropped.
        SettingsManager.setState(SettingsManager.getStateLD().value?.copy(hours = hours, minutes = minutes) ?: return)
    }

    val stateLD: LiveData<SettingsState>
        get() = SettingsManager.getStateLD()
}
