// Stands in for the magiccube banner's CircleIndicator (com.cytavel.magiccube.widget.banner.indicator): one
// dot per page, the selected one opaque.
package com.cytavel.magiccube.widget.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class CircleIndicator(context: Context) : View(context) {
    private val radius = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var count = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    var selected = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension((count * radius * 4).toInt(), (radius * 4).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            paint.color = if (i == selected) Color.WHITE else Color.argb(128, 255, 255, 255)
            canvas.drawCircle(radius * 2 + i * radius * 4, radius * 2, radius, paint)
        }
    }
}
