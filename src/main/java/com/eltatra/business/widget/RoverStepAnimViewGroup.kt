/*
 * Implements a bottom sheet whose top margin follows vertical drags and then snaps to one of three
 * positions: full, median or small. updateViewInfo fills marginMap with the margin for each state.
 * Its posted block must have run before a drag ends, because checkCurrentState reads those entries
 * with !!. onTouchEvent passes each MOVE to moveTo, which shifts the margin by the finger delta.
 * On UP, checkAndAnimate classifies the margin and switchShowState posts the target margin, while
 * the other methods fill the location card and route clicks to clickCallback.
 */
package com.eltatra.business.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.hello.rover.R
import com.cytavel.f.a.a.b
import com.cytavel.vehicle.ui.utils.h
import com.eltatra.support.scope.model.ProvinceItem

class RoverStepAnimViewGroup : FrameLayout {
    /**
     * Top margin for each SHOW_* state, keyed by the state constant; it stays empty until the
     * block posted by updateViewInfo runs.
     */
    val marginMap = HashMap<Int, Int>()
    var lastMoveY = -1f
    /**
     * Finger y where the current gesture started; -1 means no gesture is under way, and every UP
     * resets it to -1.
     */
    var downTouchY = -1f
    var lastDownY = -1f
    var findView: RoverMapSearchFindGroupView? = null
    /**
     * While this is SHOW_FULL, moveTo ignores upward drags, so the sheet cannot rise above the
     * full position by dragging.
     */
    var currentState: Int = SHOW_FULL
    var clickCallback: ((Int) -> Unit)? = null
    var subScrollView: NestedScrollView? = null
    var stateSwitchCallback: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(
                context,
                attrs,
                defStyleAttr,
                defStyleRes
            )

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true on DOWN claims the gesture, so this view receives the MOVE and UP events
        // that follow.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            lastMoveY = event.y
            downTouchY = event.y
            return true
        }
        if (event?.action == MotionEvent.ACTION_MOVE) {
            // If no DOWN was recorded, the first MOVE becomes the start point for measuring the
            // drag.
            if (downTouchY == -1f) {
                downTouchY = event.y
                lastMoveY = event.y
            }
            moveTo(event!!.y)
            return true
        }
        if (event?.action == MotionEvent.ACTION_UP) {
            // A drag that ends no farther than h.a(3) from its start skips the snap, and the
            // margin stays where the moves left it.
            if (Math.abs(event.y - downTouchY) > h.a(3)) {
                moveTo(event.y)
                checkAndAnimate(event.y)
            }
            // This is cleared only after checkAndAnimate has read it, because the snap direction
            // depends on the start point.
            downTouchY = -1f
            return true
        }
        return super.onTouchEvent(event)
    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            lastDownY = ev.y
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return super.onInterceptHoverEvent(event)
    }

    fun moveTo(to: Float) {
        // The first call only records a baseline, so the sheet does not move until a second
        // position arrives.
        if (lastMoveY == -1f) {
            lastMoveY = to
        } else {
            // Example: lastMoveY 400 and to 430 give diffY 30, so with SPEED_VALUE 1 a topMargin
            // of 900 becomes 930.
            val diffY = to - lastMoveY
            // A refused upward move returns before lastMoveY is updated, so the next move is
            // measured from the last accepted point.
            if (currentState == SHOW_FULL && diffY < 0) {
                return
            }
            (layoutParams as LayoutParams).topMargin =
                ((layoutParams as LayoutParams).topMargin + SPEED_VALUE * diffY).toInt()
            requestLayout()
            lastMoveY = to
        }
    }

    fun checkAndAnimate(y: Float) {
        // A positive diff means the finger ended below its start, which steps one state smaller;
        // any other drag snaps back to the state the margin is already in.
        val diff = y - downTouchY
        val state = checkCurrentState()
        Log.d("rover", "checkAndAnimate = diff=$diff, state = $state")
        if (diff > 0) {
            when (state) {
                SHOW_FULL -> switchShowState(SHOW_MEDIAN)
                SHOW_MEDIAN -> switchShowState(SHOW_SMALL)
                SHOW_SMALL -> switchShowState(SHOW_SMALL)
            }
        } else {
            when (state) {
                SHOW_FULL -> switchShowState(SHOW_FULL)
                SHOW_MEDIAN -> switchShowState(SHOW_MEDIAN)
                SHOW_SMALL -> switchShowState(SHOW_SMALL)
            }
        }
    }


    /**
     * Below the median margin counts as full, from median up to just under small counts as median,
     * and anything higher counts as small. For example, with median 900 and small 1800, a margin
     * of 1000 gives SHOW_MEDIAN and 1800 gives SHOW_SMALL.
     */
    fun checkCurrentState(): Int {
        if ((layoutParams as LayoutParams).topMargin >= marginMap[SHOW_MEDIAN]!!
            && (layoutParams as LayoutParams).topMargin < marginMap[SHOW_SMALL]!!
        ) {
            return SHOW_MEDIAN
        } else if ((layoutParams as LayoutParams).topMargin < marginMap[SHOW_MEDIAN]!!) {
            return SHOW_FULL
        } else if ((layoutParams as LayoutParams).topMargin >= marginMap[SHOW_SMALL]!!) {
            return SHOW_SMALL
        }
        return SHOW_SMALL
    }

    fun configClickCallback(callback: (Int) -> Unit) {
        this.clickCallback = callback
    }

    /**
     * A null item leaves the views unchanged; the card view is looked up once and then cached in
     * findView.
     */
    fun updateFindView(item: ProvinceItem?) {
        if (item != null) {
            if (findView == null) {
                findView = findViewById<RoverMapSearchFindGroupView>(R.id.rover_location_group1)
            }
            findView?.initByData(item)
            findViewById<TextView>(R.id.map_search_city_hint)?.text = item.name

            // The icon width is only known after layout, so the height is set in a posted block.
            // Example: width 100 gives height 93; the row gets that height plus h.a(3), and the
            // right column matches the icon.
            findViewById<RoundImageView>(R.id.rover_find_iconview)?.post {
                val roundImageLp = findViewById<RoundImageView>(R.id.rover_find_iconview)
                    .layoutParams as ConstraintLayout.LayoutParams
                roundImageLp.height =
                    (findViewById<RoundImageView>(R.id.rover_find_iconview).width * 0.9333333333333333).toInt()
                val lp = findViewById<ConstraintLayout>(R.id.rover_find_itemview).layoutParams as ConstraintLayout.LayoutParams
                lp.height = roundImageLp.height + h.a(3)
                findViewById<LinearLayout>(R.id.rover_find_itemview_right)?.layoutParams?.height =
                    roundImageLp.height
            }
        }
    }

    /**
     * Each listener reads clickCallback at click time, so configClickCallback can be called before
     * or after this.
     */
    fun initView() {
        val findItemView = findViewById<View>(R.id.rover_find_itemview)
        findItemView?.setOnClickListener {
            clickCallback?.invoke(CLICK_TYPE_FIND)
        }

        findViewById<View>(R.id.rover_find_newroutebutton)?.setOnClickListener {
            clickCallback?.invoke(CLICK_TYPE_NEWLINE)
        }

        findViewById<View>(R.id.rover_find_ai_recommendationbutton)?.setOnClickListener {
            clickCallback?.invoke(CLICK_TYPE_AI_RECOMMEND)
        }
    }

    fun onSearchClickCallback(callback: () -> Unit) {
        val tabBottomSearchView = findViewById<LinearLayout>(R.id.tab_bottom_search_view)
        tabBottomSearchView?.setOnClickListener {
            callback()
        }
    }

    /**
     * The small margin is height minus h.a(180); checkCurrentState needs all three entries to
     * exist.
     */
    fun updateViewInfo(height: Int, statusBarHeight: Int) {
        post {
            marginMap[SHOW_FULL] = statusBarHeight + h.a(50)
            marginMap[SHOW_MEDIAN] = h.a(360)
            marginMap[SHOW_SMALL] = height - h.a(180)
        }
    }

    fun configSwitchCallback(callback: ((Int) -> Unit)?) {
        stateSwitchCallback = callback
    }

    /**
     * The work is posted, so currentState and the margin change on a later frame. A type with no
     * margin entry still sets currentState but leaves the layout unchanged, and passing false for
     * isCallback skips the b.c call.
     */
    fun switchShowState(type: Int, isCallback: Boolean = true) {
        post {
            this.currentState = type
            if (isCallback) {
                b.c(this)
            }
            val marginTop = marginMap[type]
            Log.d("rover", "switchShowState = type = $type, marginTop = $marginTop")
            if (marginTop != null) {
                (layoutParams as LayoutParams).topMargin = marginTop
                requestLayout()
            }
        }
    }

    companion object {
        const val SHOW_FULL = 0           //全部显示
        const val SHOW_MEDIAN = 1         //中间显示
        const val SHOW_SMALL = 2          //只显示一个头部

        /**
         * Multiplier on each finger delta in moveTo; a value of 1 makes the sheet track the finger
         * one-to-one.
         */
        const val SPEED_VALUE = 1//速度值

        const val CLICK_TYPE_FIND = 1

        const val CLICK_TYPE_NEWLINE = 2

        const val CLICK_TYPE_AI_RECOMMEND = 3
    }
}
