/*
 * Custom view that draws one green stroked arc. Callers pass a fraction to setProgress, which
 * stores it and invalidates the view, so the next onDraw redraws the arc.
 */
package com.app.eye.groups.day_tasks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.app.eye.utils.toPx

/**
 * The countdown ring before each task: an arc from 12 o'clock over progress (1.0 full, 0.0 none)
 * of a turn.
 */
class ProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Scaled by density and truncated: 6 at density 2.75 gives 16 px.
     */
    private val borderWidth = 6.toPx().toFloat()
    private var progress = 0f
    private val paint = Paint().apply {
        color = Color.parseColor("#00A652")
        strokeWidth = borderWidth
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The oval is inset by a full stroke width and the stroke straddles it, leaving half a
        // stroke of margin. Example: progress 0.25 sweeps 90°, from 12 to 3 o'clock.
        canvas.drawArc(borderWidth, borderWidth, width - borderWidth, height - borderWidth, 270f, progress * 360f, false, paint)
    }
}
