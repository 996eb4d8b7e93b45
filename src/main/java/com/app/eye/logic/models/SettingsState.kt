/*
 * An immutable snapshot of the reminder settings that SettingsManager stores and publishes.
 */
package com.app.eye.logic.models

data class SettingsState(
    val reminderEnabled: Boolean,
    val hours: Int,
    val minutes: Int,
)
