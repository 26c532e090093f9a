// Stands in for the magiccube Banner (com.cytavel.magiccube.widget.banner): shows the first of its page
// views, with an optional dot indicator at the bottom.
package com.cytavel.magiccube.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.magiccube.widget.banner.indicator.CircleIndicator

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val pages = ArrayList<View>()
    private var indicator: CircleIndicator? = null

    fun setImages(views: List<View>) {
        pages.clear()
        pages.addAll(views)
        show()
    }

    fun setIndicator(indicator: CircleIndicator) {
        this.indicator = indicator
        show()
    }

    fun destroy() {
        pages.clear()
        indicator = null
        removeAllViews()
    }

    private fun show() {
        removeAllViews()
        pages.firstOrNull()?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        indicator?.let {
            it.count = pages.size
            it.selected = 0
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        }
    }
}
