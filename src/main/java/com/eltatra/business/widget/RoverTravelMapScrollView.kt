/*
 * Shows map cards in two columns inside a layout inflated into this scroll view, plus a footer
 * that shows the map count. appendView adds cards once the left column has a measured width.
 * updateView first empties both columns, and clearView empties them without touching itemViewMap.
 * Every card forwards collect taps through collectCallback, and updateCollectStateById later finds
 * a card through itemViewMap to refresh its collect state.
 */
package com.eltatra.business.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.hello.rover.R
import com.cytavel.f.a.a.b
import com.eltatra.business.repo.model.entity.UserMapItemData

/**
 * Two-column list of map cards. itemViewMap finds a card by mapId so its collect state can be updated
 * later.
 */
class RoverTravelMapScrollView : NestedScrollView {
    /**
     * Set by the first appendFootView call that finds the footer; while it is non-null, later
     * calls return early and the count is not updated.
     */
    var footView: View? = null
    val itemViewMap = HashMap<String, RoverMapDescItemView>()
    /**
     * Each card reads this when tapped, so it can be set or replaced after the cards already
     * exist.
     */
    var collectCallback: ((UserMapItemData?) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    fun configCollectCallback(callback: ((UserMapItemData?) -> Unit)?) {
        this.collectCallback = callback
    }

    /**
     * A null or unknown mapId finds no card, so nothing changes.
     */
    fun updateCollectStateById(mapId: String?, isCollect: Boolean) {
        val itemView = itemViewMap[mapId]
        itemView?.manualChangeDingNum(isCollect)
        itemView?.updateDingState(isCollect)
    }

    /**
     * attachToRoot true makes the inflated layout this view's child, and every lookup by id in
     * this class depends on that.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.rover_travel_map_scroll_layout, this, true)
    }

    fun clearView() {
        val leftLinearLayout = findViewById<LinearLayout>(R.id.left_area)
        val rightLinearLayout = findViewById<LinearLayout>(R.id.right_area)
        leftLinearLayout?.removeAllViews()
        rightLinearLayout?.removeAllViews()
    }

    /**
     * content is only logged, while num goes into the footer text. If the footer is not found,
     * footView stays null and the next call looks for it again.
     */
    fun appendFootView(content: String?, num: Int) {
        Log.d("rover11", "appendFootView = " + content + ", " + footView)
        if (footView != null) {
            return
        }
        footView = findViewById<View>(R.id.rover_filter_footer_group)
        val footText = footView?.findViewById<TextView>(R.id.rover_filter_footer_text)
        footText?.text = "共${num}张地图，持续更新中"
        if (footView != null) {
            footView?.let { b.c(it) }
        }
    }

    fun appendView(list: List<UserMapItemData>?, callback: (UserMapItemData) -> Unit) {
        // A null or empty list adds nothing.
        if (list != null && list.isNotEmpty()) {
            val leftLinearLayout = findViewById<LinearLayout>(R.id.left_area)
            val rightLinearLayout = findViewById<LinearLayout>(R.id.right_area)
            // This is posted so that leftLinearLayout.width is measured before it is passed to
            // each card as myWidth; cards in the right column get that same width.
            leftLinearLayout.post {
                for (index in list.indices) {
                    // Even indices go to the left column and odd ones to the right, so items 0, 2
                    // and 4 fill the left and items 1, 3 and 5 fill the right.
                    val position = index % 2
                    val item = list[index]
                    val itemView = RoverMapDescItemView(context)
                    itemView.configCollectCallback {
                        collectCallback?.invoke(it)
                    }
                    itemView.myWidth = leftLinearLayout.width
                    itemView.initMapDescView(item)
                    itemView.setOnClickListener {
                        callback(item)
                    }
                    when (position) {
                        0 -> {
                            leftLinearLayout.addView(itemView)
                        }
                        1 -> {
                            rightLinearLayout.addView(itemView)
                        }
                        else -> {
                        }
                    }
                    // A repeated mapId replaces the earlier entry, so only the newest card gets
                    // updates. clearView and updateView leave itemViewMap entries in place.
                    itemViewMap[item.mapId ?: ""] = itemView
                }
            }
        }
    }

    /**
     * Unlike appendView, this replaces the existing cards; a null or empty list leaves the current
     * cards in place.
     */
    fun updateView(list: List<UserMapItemData>?, callback: (UserMapItemData) -> Unit) {
        if (list != null && list.isNotEmpty()) {
            val leftLinearLayout = findViewById<LinearLayout>(R.id.left_area)
            val rightLinearLayout = findViewById<LinearLayout>(R.id.right_area)
            // Removal happens inside the posted block, so the old cards stay on screen until the
            // new ones replace them in the same pass.
            leftLinearLayout.post {
                Log.d("rover", "left width = " + leftLinearLayout.width)
                leftLinearLayout?.removeAllViews()
                rightLinearLayout?.removeAllViews()
                for (index in list.indices) {
                    val position = index % 2
                    val item = list[index]
                    val itemView = RoverMapDescItemView(context)
                    itemView.configCollectCallback {
                        collectCallback?.invoke(it)
                    }
                    itemView.myWidth = leftLinearLayout.width
                    itemView.initMapDescView(item)
                    itemView.setOnClickListener {
                        callback(item)
                    }
                    when (position) {
                        0 -> {
                            leftLinearLayout.addView(itemView)
                        }
                        1 -> {
                            rightLinearLayout.addView(itemView)
                        }
                        else -> {
                        }
                    }
                    // Cards with a null mapId share one key, so only the last of them stays
                    // reachable from updateCollectStateById.
                    itemViewMap[item.mapId ?: ""] = itemView
                }
            }
        }
    }
}
