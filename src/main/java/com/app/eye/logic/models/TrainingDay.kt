/*
 * One day of a program, linked through programId, with its duration, task count and completion
 * flag.
 */
package com.app.eye.logic.models

data class TrainingDay(
    val id: Long,
    val title: String,
    val duration: Int,
    val tasksCnt: Int,
    val completed: Boolean,
    val programId: Long,
)
