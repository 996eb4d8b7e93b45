package com.app.eye.groups.day_tasks

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.DefaultTimeBar

/**
 * The player's seek bar (R.id.exo_progress in the controller layout of day_tasks).
 */
class CustomTimeBar(context: Context, attrs: AttributeSet?) : DefaultTimeBar(context, attrs)
