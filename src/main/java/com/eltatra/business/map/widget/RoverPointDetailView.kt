package com.eltatra.business.map.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hello.rover.R
import com.eltatra.business.map.model.OperationPoint

/**
 * Text part of the point page: title, address, recommend reason, a navigate button and a collect
 * button whose icon and text follow the collect state.
 */
class RoverPointDetailView : LinearLayout {
    private var point: OperationPoint? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.rover_point_detail_view, this, true)
    }

    fun initPointDetailView(point: OperationPoint) {
        this.point = point
        findViewById<TextView>(R.id.point_detail_title)?.text = point.title ?: point.name
        findViewById<TextView>(R.id.point_detail_address)?.text = point.address
        findViewById<TextView>(R.id.point_detail_reason)?.text = point.recommendReason
        updateCollectState(point.dingObjectInfo?.dingFlag == true)
    }

    /** The callback gets the bound point; nothing happens before one is bound. */
    fun configLocationCallback(callback: (OperationPoint?) -> Unit) {
        findViewById<TextView>(R.id.point_detail_navigate)?.setOnClickListener {
            if (point != null) callback(point)
        }
    }

    fun configCollectCallback(callback: () -> Unit) {
        findViewById<LinearLayout>(R.id.point_detail_collect)?.setOnClickListener { callback() }
    }

    fun updateCollectState(collected: Boolean) {
        findViewById<ImageView>(R.id.point_detail_collect_icon)
            ?.setImageResource(if (collected) R.mipmap.rover_collect_icon else R.mipmap.rover_uncollect_icon)
        findViewById<TextView>(R.id.point_detail_collect_text)?.text = if (collected) "已收藏" else "收藏"
    }
}
