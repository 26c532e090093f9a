/*
 * Builds a row of filter chips, one per MapFilterItem, of which at most one is selected at a time.
 * selectedStates maps each chip view to its selected flag, and the close icon is visible exactly
 * when the flag is true. Tapping a chip toggles it, clears every other chip through
 * resetOtherView, and reports the item with its new state. Chips cleared this way get no callback:
 * with chips A and B, tapping A reports (A, true), then tapping B clears A silently and reports
 * (B, true).
 */
package com.eltatra.business.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.hello.rover.R
import com.cytavel.foundation.view.ext.visible
import com.cytavel.viewkit.util.gone
import com.eltatra.business.model.MapFilterItem

/**
 *@Describe 过滤选择
 */
class RoverMapFilterGroup : LinearLayout {


    /**
     * Keyed by the inflated chip views; initData empties it together with the child views.
     */
    val selectedStates = HashMap<View,Boolean>()

    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Each call drops all earlier chips and states, so it can be called again to rebuild the row.
     */
    fun initData(list:List<MapFilterItem>,clickCallback:(MapFilterItem,Boolean)->Unit){
        removeAllViews()
        selectedStates.clear()
        list.forEach{
            // attachToRoot is false so the chip gets this group's layout params, and addView below
            // adds it.
            val itemView = LayoutInflater.from(context).inflate(R.layout.map_filter_item_layout,this,false)
            val filterName = itemView.findViewById<TextView>(R.id.filter_name)
            val filterIcon = itemView.findViewById<ImageView>(R.id.filter_icon)
            val closeIcon = itemView.findViewById<ImageView>(R.id.filter_close_icon)
            filterName.text = it.name
            Glide.with(context).load(it.iconPic).into(filterIcon)
            itemView.setOnClickListener { v ->
                val state = selectedStates[v]
                if (state == true) {
                    closeIcon.gone()
                    selectedStates[v] = false
                } else {
                    // Clears the others first, keeping at most one chip selected.
                    resetOtherView(v)
                    closeIcon.visible()
                    selectedStates[v] = true
                }
                // Both branches above assign selectedStates[v], so the value is present.
                clickCallback.invoke(it, selectedStates[v]!!)
            }
            addView(itemView)
            // Each chip starts unselected, so before the first click the lookup gives false, not
            // null.
            selectedStates[itemView] = false
        }
    }


    fun resetOtherView(view: View){
        // Only values change while iterating, with no keys added or removed, so the HashMap is not
        // structurally modified.
        selectedStates.keys.forEach {
            if(it != view){
                // Each key is a chip root, so this finds that chip's own close icon.
                val closeIcon = it.findViewById<ImageView>(R.id.filter_close_icon)
                closeIcon.gone()
                selectedStates[it] = false
            }
        }
    }
}
