/*
 * Holds integer ids for the title, subtitle and image of a selectable entry, which is unselected
 * by default.
 */
package com.app.eye.logic.models

data class LifeStyleItem(
    val titleId: Int,
    val subTitleId: Int,
    val imgId: Int,
    val isSelected: Boolean = false
)
