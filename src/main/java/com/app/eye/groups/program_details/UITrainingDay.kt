/*
 * Holds one training day ready for display, with its computed date, premium and free flags, and
 * program colours.
 */
package com.app.eye.groups.program_details

data class UITrainingDay(
    val id: Long,
    val title: String,
    val duration: Int,
    val tasksCnt: Int,
    val completed: Boolean,
    val programId: Long,
    val date: Long,
    val showPremiumBtn: Boolean,
    val free: Boolean,
    val color: Int, val gradientStart: Int, val gradientEnd: Int, val textColor: Int, val dayTextColor: Int
)
