/*
 * Subclasses pick the colour, shape and fixed size, and may override lines, fillColor and badge.
 * addContentView measures the text, sizes the body, then draws the body, the pin tail, the
 * optional badge and the vertically centred text lines, and passes the bitmap to the callback
 * synchronously. The first line is drawn bold, and fit shortens any line wider than the body with
 * an ellipsis.
 */
package com.eltatra.business.map.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.Size
import com.cytavel.vehicle.ui.utils.h
import com.eltatra.business.map.marker.model.RoverMapMarkerItem

/**
 * Draws a marker bitmap with Canvas: one solid shape in [color] (a pin that stands on its point, a
 * circle, or a pill) with the item's text lines in white, in the given size (px) or fitting the text.
 */
abstract class AbstractRoverMarkerView(
    private val color: Int,
    private val shape: Int = PIN,
    private val size: Size? = null
) {
    /**
     * PIN adds a downward tail and small corners; CIRCLE forces equal sides; CIRCLE and PILL both
     * get fully rounded ends.
     */
    companion object {
        const val PIN = 0
        const val CIRCLE = 1
        const val PILL = 2
    }

    /**
     * By default the only line is the title, dropped when null or empty, so an untitled marker
     * draws no text.
     */
    protected open fun lines(item: RoverMapMarkerItem): List<String> = listOfNotNull(item.title?.takeIf { it.isNotEmpty() })

    protected open fun fillColor(item: RoverMapMarkerItem): Int = color

    /** A dot in the top right corner. */
    protected open fun badge(item: RoverMapMarkerItem): Boolean = false

    /** Draws the bitmap and calls [callback] before returning. */
    fun addContentView(context: Context, item: RoverMapMarkerItem, callback: (Bitmap, RoverMapMarkerItem) -> Unit) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = h.a(12).toFloat(); textAlign = Paint.Align.CENTER }
        val pad = h.a(6)
        val tail = if (shape == PIN) h.a(6) else 0
        // Each line takes 1.3 times the text size, which leaves a gap between lines.
        val lineH = (paint.textSize * 1.3f).toInt()
        val texts = lines(item)
        val textW = texts.maxOfOrNull { paint.measureText(it) }?.toInt() ?: 0
        // Width is the given size, or the widest line plus padding on both sides, and never below
        // the h.a(16) floor.
        var w = maxOf(size?.width ?: (textW + 2 * pad), h.a(16))
        // The tail is subtracted from a given height, so the given size is the whole bitmap; for
        // example, a height of 100 with a tail of 18 leaves a body of 82.
        var bodyH = maxOf(size?.let { it.height - tail } ?: (texts.size * lineH + 2 * pad), h.a(16))
        // A circle takes the larger side for both; for example, 30×20 becomes 30×30.
        if (shape == CIRCLE) {
            w = maxOf(w, bodyH)
            bodyH = w
        }
        val bitmap = Bitmap.createBitmap(w, bodyH + tail, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        paint.color = fillColor(item)
        // A radius of half the body height makes the ends of circles and pills fully round.
        val r = if (shape == PIN) h.a(6).toFloat() else bodyH / 2f
        canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), bodyH.toFloat()), r, r, paint)
        if (tail > 0) {
            canvas.drawPath(Path().apply {
                // A triangle 2*tail wide under the body's centre, with its tip on the bitmap's
                // bottom edge, where a bottom-anchored pin meets its point.
                moveTo(w / 2f - tail, bodyH.toFloat())
                lineTo(w / 2f + tail, bodyH.toFloat())
                lineTo(w / 2f, (bodyH + tail).toFloat())
                close()
            }, paint)
        }
        if (badge(item)) {
            paint.color = Color.YELLOW
            canvas.drawCircle(w - pad / 2f, pad / 2f, pad / 2f, paint)
        }
        paint.color = Color.WHITE
        // Offset that centres the text block; the baseline of line i is top + i*lineH + textSize.
        val top = (bodyH - texts.size * lineH) / 2f
        texts.forEachIndexed { i, text ->
            paint.isFakeBoldText = i == 0
            canvas.drawText(fit(text, paint, (w - 2 * pad).toFloat()), w / 2f, top + i * lineH + paint.textSize, paint)
        }
        callback(bitmap, item)
    }

    private fun fit(text: String, paint: Paint, width: Float): String {
        if (paint.measureText(text) <= width) return text
        var end = text.length
        // Drops characters from the end until the prefix plus the ellipsis fits, always keeping at
        // least one character.
        while (end > 1 && paint.measureText(text, 0, end) + paint.measureText("…") > width) end--
        return text.substring(0, end) + "…"
    }
}
