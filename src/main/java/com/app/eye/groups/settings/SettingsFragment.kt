/*
 * Settings screen that shows and edits the reminder toggle and the reminder time. An observer on
 * the view model's state redraws the time row's alpha and colour, keeps the switch in sync and
 * formats the stored time. Switch changes and taps on the time row go to the view model. The view
 * model writes a new state, which comes back through the same observer.
 */
package com.app.eye.groups.settings

import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.app.eye.R
import com.app.eye.base.BaseFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SettingsFragment : BaseFragment(R.layout.settings) {
    companion object {
        const val ENABLED_ALPHA = 1.0f
        const val DISABLED_ALPHA = 0.4f
    }

    private val vm : SettingsViewModel by viewModels()

    override fun needBack() = false

    override fun getTitle() = getString(R.string.settings)

    /**
     * Follows the system 12/24-hour preference, which also decides the picker mode below.
     */
    private fun is24Format() = DateFormat.is24HourFormat(context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed and
        // does not leak the view.
        vm.stateLD.observe(viewLifecycleOwner) {
            // Обновление активности текстовых полей в соответствии с состоянием
            if (it.reminderEnabled) {
                requireView().findViewById<TextView>(R.id.timeSettings).alpha = ENABLED_ALPHA
                requireView().findViewById<TextView>(R.id.timeValue).alpha = ENABLED_ALPHA
                requireView().findViewById<TextView>(R.id.timeSettings).setTextColor(Color.BLACK)
            } else {
                requireView().findViewById<TextView>(R.id.timeSettings).alpha = DISABLED_ALPHA
                requireView().findViewById<TextView>(R.id.timeValue).alpha = DISABLED_ALPHA
                requireView().findViewById<TextView>(R.id.timeSettings)
                    .setTextColor(Color.parseColor("#505050"))
            }

            // Setting isChecked fires the change listener, which calls switchToggled. The check
            // avoids that extra call when the switch already matches the state.
            if (requireView().findViewById<SwitchMaterial>(R.id.reminderSwitch).isChecked != it.reminderEnabled)
                requireView().findViewById<SwitchMaterial>(R.id.reminderSwitch).isChecked =
                    it.reminderEnabled

            // Example: 14:05 is shown as "14:05" in 24-hour mode and as "02:05 PM" in 12-hour mode
            // with an English locale.
            val format = if (is24Format())
                SimpleDateFormat("HH:mm", Locale.getDefault())
            else
                SimpleDateFormat("hh:mm aa", Locale.getDefault())

            // Only the hour and minute are printed, so the date and seconds taken from the current
            // time do not matter.
            val timeInstance = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, it.hours)
                set(Calendar.MINUTE, it.minutes)
            }

            // Обновление времени
            requireView().findViewById<TextView>(R.id.timeValue).text =
                format.format(timeInstance.timeInMillis)
        }

        requireView().findViewById<SwitchMaterial>(R.id.reminderSwitch)
            .setOnCheckedChangeListener { _, isChecked -> vm.switchToggled(isChecked) }

        requireView().findViewById<TextView>(R.id.timeSettings)
            .setOnClickListener {
                // A tap before the state has loaded does nothing. Otherwise the picker opens at
                // the stored time.
                val currentValue = vm.stateLD.value ?: return@setOnClickListener
                TimePickerDialog(
                    context,
                    { _, h, m ->
                        vm.timeInstalled(h, m)
                    },
                    currentValue.hours,
                    currentValue.minutes,
                    is24Format()
                ).show()
            }
    }
}
