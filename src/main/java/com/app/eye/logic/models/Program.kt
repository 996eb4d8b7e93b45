/*
 * Holds a program's text, its image name, its progress as doneSteps out of totalSteps, and integer
 * fields named as colors.
 */
package com.app.eye.logic.models

data class Program(
    val id: Long,
    val title: String,
    val description: String,
    val imageName: String,
    val totalSteps: Int,
    val doneSteps: Int,
    val color: Int,
    val gradientStart: Int,
    val gradientEnd: Int,
    val textColor: Int,
    val dayTextColor: Int,
)
