/*
 * Draws the image through a rounded clip path that is rebuilt from the current width and height on
 * every draw, so a resize needs no extra handling.
 */
package com.eltatra.business.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView clipped to a rectangle with 6dp rounded corners.
 */
class RoundImageView : ImageView {
    private val path = Path()
    /**
     * 6dp converted to pixels once at construction, e.g. 12px at density 2.0.
     */
    private val radius = 6 * resources.displayMetrics.density

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        // save and restore bracket the clip so it does not stay on the canvas after this view has
        // drawn.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
