/*
 * A selectable entry with one title id and an image id, unselected by default.
 */
package com.app.eye.logic.models

data class OneTitleItem(
    val titleId: Int,
    val imgId: Int,
    val isSelected: Boolean = false
)
