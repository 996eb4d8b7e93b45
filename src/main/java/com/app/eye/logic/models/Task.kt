/*
 * One task, linked to its training day through dayId, with a video name and a free flag.
 */
package com.app.eye.logic.models

data class Task(
    val id: Long,
    val title: String,
    val videoName: String,
    val isFree: Boolean,
    val dayId: Long
)
