package com.eltatra.business.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.hello.rover.R
import com.eltatra.support.scope.model.ProvinceItem

/**
 * "Explore the city" card of the map tab panel: the city name, a picture and the new-route and
 * recommendation buttons.
 */
class RoverMapSearchFindGroupView : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        LayoutInflater.from(context).inflate(R.layout.rover_map_search_find_group, this, true)
    }

    fun initByData(item: ProvinceItem) {
        findViewById<TextView>(R.id.rover_find_city_name)?.text = "探索${item.name}"
    }
}
