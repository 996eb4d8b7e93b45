/*
 * Draws a circular progress ring: a full white ring and, on top of it, a gradient arc that sweeps
 * clockwise from the top by a fraction of a full turn. setProgress stores the fraction, reports it
 * to the listener from setValueListener and requests a redraw. onSizeChanged builds the gradient
 * for the current size before onDraw uses it.
 */
package com.app.eye.groups.new_onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.app.eye.utils.toPx

class OnBoardingProgressView : View {
    /**
     * Serves both as the stroke width and as the inset of the arc's bounds, so the round-capped
     * stroke stays inside the view.
     */
    private val borderWidth = 6.toPx().toFloat()
    private var progress = 1f
    private val whitePaint = Paint().apply {
        color = Color.parseColor("#FFFFFF")
        strokeWidth = borderWidth
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    private val paint = Paint().apply {
        strokeWidth = borderWidth
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * Must be set through setValueListener before setProgress is called, since reading an unset
     * lateinit property throws.
     */
    private lateinit var listener: (value: Float) -> Unit

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * progress is not clamped. For example, 0.25 sweeps 90 degrees, from the top to the right
     * side, and values of 1 or more draw a full ring.
     */
    fun setProgress(progress: Float) {
        this.progress = progress
        listener(this.progress)
        invalidate()
    }

    fun setValueListener(l: (value: Float) -> Unit) {
        listener = l
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The gradient runs diagonally from the top-left corner (0,0) to the bottom-right corner
        // (w,h). CLAMP keeps the end colors beyond that line.
        paint.setShader(
            LinearGradient(
                0f, 0f, w.toFloat(), h.toFloat(),
                Color.parseColor("#a7ff99"),
                Color.parseColor("#0AB01B"),
                Shader.TileMode.CLAMP
            )
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Android arc angles grow clockwise from the right side, so 270 degrees is the top. The
        // white ring is drawn first so the gradient arc covers it.
        canvas.drawArc(
            borderWidth,
            borderWidth,
            (width - borderWidth),
            (height - borderWidth),
            270f,
            1f * 360f,
            false,
            whitePaint
        )
        canvas.drawArc(
            borderWidth,
            borderWidth,
            (width - borderWidth),
            (height - borderWidth),
            270f,
            progress * 360f,
            false,
            paint
        )
    }
}
