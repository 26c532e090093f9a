package com.eltatra.business.map.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.eltatra.business.map.model.PointItem

/**
 * Horizontal gallery of point cards. It keeps the points whose layoutInfo gives each card's width,
 * margins and rest offset (scrollX), and reports its height changes.
 */
class RoverLinearRecyclerView : RecyclerView {
    private var points: ArrayList<PointItem> = arrayListOf()
    private var sizeChangeCallback: ((Int, Int) -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** The callback gets the old and the new height. */
    fun configSizeChangeCallback(callback: (Int, Int) -> Unit) {
        sizeChangeCallback = callback
    }

    fun setItems(items: ArrayList<PointItem>) {
        points = items
    }

    /**
     * Smoothly scrolls card [index] to its rest place. Each card rests where card 0 does (at card 0's
     * left margin) when the list is scrolled by its scrollX, so the current offset follows from the
     * first laid-out card. Without layout info it scrolls to the position.
     */
    fun scrollToIndex(index: Int) {
        val target = points.getOrNull(index)?.layoutInfo
        val first = getChildAt(0)
        val current = first?.let { points.getOrNull(getChildAdapterPosition(it))?.layoutInfo }
        val restLeft = points.firstOrNull()?.layoutInfo?.marginLeft
        if (target == null || current == null || restLeft == null) {
            smoothScrollToPosition(index)
            return
        }
        smoothScrollBy(target.scrollX - current.scrollX + first.left - restLeft, 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        sizeChangeCallback?.invoke(oldh, h)
    }
}
